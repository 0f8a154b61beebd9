/*
 * Builds a tree of arrays from a list of sizes and reads or writes cells by walking one index per
 * level. Levels above the last hold child arrays built from the remaining sizes, and the last
 * level holds IntValue cells set to zero.
 */
package unnamed;

// Multi-dimensional array whose leaves are IntValue cells.
public final class NestedArray extends Describable {
	public byte depth = 0;
	public Describable elements[];

    public NestedArray(int sizes[]) {
    	buildTree(sizes);
    }

    private final void buildTree(int sizes[]) {
		this.depth = (byte)sizes.length;
		// An empty sizes array throws here; sizes {2,3} gives two depth-1 children of three cells
		// each.
		int count = sizes[0];

		if (this.depth > 1) {
			// Inner arrays
			int[] subSizes = new int[this.depth - 1];
			System.arraycopy(sizes, 1, subSizes, 0, this.depth - 1);

			this.elements = new NestedArray[count];
			for (int j = 0; j < this.elements.length; j++) {
				this.elements[j] = new NestedArray(subSizes);
			}
		} else {
			// Leaf array
			this.elements = new Describable[count];
			for (int j = 0; j < count; j++) {
				this.elements[j] = new IntValue(0);
			}
		}
	}
    
    public final Object getElement(int[] indices) {
		NestedArray current = this;
		
		for (int i=0; i < indices.length; i++) {
			if (current.depth == 1) {
				return current.elements[indices[i]];
			} else {
				current = (NestedArray)current.elements[indices[i]];
			}
		}
		
		// Fewer indices than levels end here and return the sub-array reached, for example {1} on
		// sizes {2,3}.
		return current;
	}
    
    public final void setElement(int[] indexArray, Object value) {
		NestedArray current = this;
		
		for (int i=0; i < indexArray.length; i++) {			
			if (current.depth == 1) {
				current.elements[indexArray[i]] = (Describable)value;
			} else {
				current = (NestedArray) current.elements[indexArray[i]];
			}
		}	
	}

	public final String describe() {
		String s = "Array[";
		if (elements == null) {
			return "";
		} else {
			return s + elements.length + "]";
		}
	}

}

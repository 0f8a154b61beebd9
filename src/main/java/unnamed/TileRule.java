/*
 * Tile rule contract: seven yes/no checks on a FilmInfo, a value write at x, y, and an apply step.
 */
package unnamed;

public interface TileRule {
    boolean isBlocked(FilmInfo info);

    boolean isWalkable(FilmInfo info);

    boolean isSolid(FilmInfo info);

    boolean isOccupied(FilmInfo info);

    boolean isEmpty(FilmInfo info);

    boolean isHazard(FilmInfo info);

    boolean isVisible(FilmInfo info);

    void setAt(int x, int y, int value);

    void apply(FilmInfo info);
}

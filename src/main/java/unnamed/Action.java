/*
 * Drives an AnimSprite through a list of steps, each stored as {animation, steptype, direction}.
 * Each render call first checks the pending cue, then moves the frame: direction 0 plays
 * forward and 1 plays backward. Steptype 1 holds at the end frame, while steptype 2 moves on to
 * the next step or finishes on the last one. Cues fire in the order they were added, calling
 * listener.onValue with their code when the step index matches and their condition string passes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Action implements Widget
{

    
    
    private AnimSprite sprite;
    private int steps[][];
    private int stepCount;
    public Callback owner;
    private int regions[][];
    private int stepIndex;
    public boolean visible = true;
    /**
     * Holds NamedValue entries: name is the condition string, value is the step index at which the
     * cue may fire, and code is passed to listener.
     */
    private Vector cues;
    private int cueIndex;
    private NamedValue currentCue;
    private boolean finished;
    /**
     * Set by the "move" and "mto" conditions once they pass; from then on that part counts on every
     * check until resetWait.
     */
    private boolean waiting;
    /**
     * Counted anew on each check: each part that holds adds one, and a passed "move" or "mto" part
     * still counts, so for "x>10&y>5" both parts must hold on the same frame.
     */
    private int conditionsMet = 0;
    private Mover mover;
    /**
     * Frame at which "act" last counted, so the same frame is not counted twice in a row.
     */
    private int lastAction;

  
    public Action(AnimSprite sprite)
    {
        this.sprite = sprite;
    }

    
    public final void addRegion(int x, int y)
    {
        if(regions == null)
        {
            regions = new int[1][];
            regions[0] = (new int[] {
                x, y
            });
        } else
        {
            regions = UiUtil.resizeArray2D(regions, 1);
            regions[regions.length - 1] = (new int[] {
                x, y
            });
        }
    }

   
    /**
     * Appends a step, then re-applies the current step's animation.
     */
    public final void addStep(int anim, int steptype, int direction)
    {
        if(steps == null)
            steps = (new int[][] {
                new int[] {
                    anim, steptype, direction
                }
            });
        else
        {
            steps = UiUtil.resizeArray2D(steps, 1);
            steps[steps.length - 1] = (new int[] {
                anim, steptype, direction
            });
        }
        stepCount++;
        runStep();
    }



 
    /**
     * Copies each row, so later changes to the caller's arrays do not reach this player.
     */
    public final void setSteps(int arrays[][])
    {
        stepCount = arrays.length;
        steps = new int[stepCount][];
        for(int i = 0; i < stepCount; i++)
        {
            int value[] = new int[arrays[i].length];
            for(int j = 0; j < value.length; j++)
            {
                value[j] = arrays[i][j];
            }

            steps[i] = value;
        }

        runStep();
    }

    
    public final void nextStep()
    {
        stepIndex++;
        // stepIndex may equal stepCount, and runStep then returns early; one step past that, it
        // wraps to 0.
        if(stepIndex > stepCount)
        {
            stepIndex = 0;
        }
        runStep();
    }

    private final void runStep()
    {
        if(stepIndex >= steps.length)
        {
            return;
        }
        sprite.setAnimState(steps[stepIndex][0]);
        // A backward step (direction 1) starts on the last frame.
        if(steps[stepIndex][2] != 1)
        {
            return;
        } else
        {
            sprite.setFrame(sprite.getFrameCount() - 1);
            return;
        }
    }


    public final void paint(Graphics g)
    {
        if(!visible)
        {
            return;
        }
        // The step advances once per render call, not once per region.
        executeStep();
        if(regions != null)
        {
            for(int i = 0; i < regions.length; i++)
            {
                // The sprite is moved to each region in turn, so it is left at the last region's
                // position.
                sprite.setPosition(regions[i][0], regions[i][1]);
                sprite.paint(g);
            }
        } else
        {
            sprite.paint(g);
        }
       
    }
    private final void executeStep()
    {
        triggerCue();
        // Needs steps to be non-null. Direction values other than 0 and 1 leave the frame
        // unchanged.
        switch(steps[stepIndex][2])
        {
        case 0: // '\0'
            stepForward();
            return;

        case 1: // '\001'
            stepBackward();
            return;
        }
    }
    
    
    /**
     * The first cue added becomes the current one. The code is passed to listener.
     */
    public final void addCondition(String name, int value, int code)
    {
        NamedValue cue = new NamedValue();
        cue.name = name;
        cue.value = value;
        cue.code = code;
        if(cues == null)
        {
            cues = new Vector();
            currentCue = cue;
        }
        cues.addElement(cue);
    }

    private final void triggerCue()
    {
        if(currentCue == null || currentCue.value != stepIndex || !checkConditions(currentCue.name))
        {
            return;
        } else
        {
            cueIndex++;
            owner.onValue(currentCue.code);
            // Setting value to -1 stops this entry from matching a step again.
            currentCue.value = -1;
            currentCue = null;
            if(cueIndex < cues.size())
            {
                currentCue = (NamedValue)cues.elementAt(cueIndex);
            }
            resetWait();
            System.gc();
            return;
        }
    }

    private final void stepForward()
    {
        switch(steps[stepIndex][1])
        {
            case 1: // '\001'
                // Steptype 1 stops advancing at the last frame and stays there. Any other steptype
                // outside 1 and 2 calls playForward on every frame.
                if(sprite.frameIndex >= sprite.getFrameCount() - 1)
                    return;
                break;

            case 2: // '\002'
                if(sprite.frameIndex >= sprite.getFrameCount() - 1)
                {
                    if(stepIndex >= stepCount - 1)
                    {
                        finished = true;
                        visible = false;
                        return;
                    } else
                    {
                        nextStep();
                        return;
                    }
                }
                break;
        }
        sprite.playForward();
    }
  
    private final void stepBackward()
    {
        switch(steps[stepIndex][1])
        {
            case 1: // '\001'
                // Steptype 1 on the last step resets to animation 0 and stops running, but leaves
                // finished false.
                if(sprite.frameIndex <= 0)
                {
                    if(stepIndex >= stepCount - 1)
                    {
                        sprite.setAnimState(0);
                        visible = false;
                    }
                    return;
                }
                break;

            case 2: // '\002'
                // Steptype 2 also sets finished when it ends on the last step; on an earlier step
                // it advances.
                if(sprite.frameIndex <= 0)
                    if(stepIndex >= stepCount - 1)
                    {
                        finished = true;
                        sprite.setAnimState(0);
                        visible = false;
                        return;
                    } else
                    {
                        nextStep();
                        return;
                    }
                break;
        }
        sprite.playBackward();
    }

    private final void resetWait()
    {
        waiting = false;
        conditionsMet = 0;
    }
   
    private final boolean checkConditions(String expr)
    {
        // The parts are separated by "&" and recognised by prefix. For example, "x>=100&f==5"
        // needs x at least 100 and frame 5.
        String conditions[] = UiUtil.split(expr, "&");
        conditionsMet = waiting ? 1 : 0;
        for(int i = 0; i < conditions.length; i++) //要查找的条件的数量
        {
            if(conditions[i].startsWith("x") && matchCondition(conditions[i].substring(1), sprite.x))
            {
                conditionsMet++;
                continue;
            }
            if(conditions[i].startsWith("y") && matchCondition(conditions[i].substring(1), sprite.y))
            {
                conditionsMet++;
                continue;
            }
            if(conditions[i].startsWith("f") && matchCondition(conditions[i].substring(1), sprite.frameIndex))
            {
                conditionsMet++;
                continue;
            }
            // matchCondition is evaluated before the waiting test, so "move=dx,dy" shifts the
            // sprite on every check but counts only once until resetWait.
            if(conditions[i].startsWith("move") && matchCondition(conditions[i].substring(4), 0) && !waiting)
            {
                waiting = true;
                conditionsMet++;
                continue;
            }
            if(!waiting && conditions[i].startsWith("mto"))
            {
                // substring(4) skips "mto" and one separator, so "mto=120,40" yields target 120,
                // 40.
                String values2[] = UiUtil.split(conditions[i].substring(4), ",");
                if(mover == null)
                {
                    mover = new Mover();
                    mover.setEnd(UiUtil.parseNumber(values2[0]), UiUtil.parseNumber(values2[1]));
                    mover.setStart(sprite.x, sprite.y);
                    mover.setSpeed(15, 15);
                    mover.steerTo(mover.tanIndex());
                }
                // Only x is compared: the target counts as reached when turnFlag is -5 and x has
                // dropped to the target, or when it is 5 and x has risen to it.
                switch(mover.turnFlag)
                {
                case -5: // '\uFFFB'
                    if(sprite.x <= UiUtil.parseNumber(values2[0]))
                    {
                        conditionsMet++;
                        waiting = true;
                    }
                    break;

                case 5: // '\005'
                    if(sprite.x >= UiUtil.parseNumber(values2[0]))
                    {
                        conditionsMet++;
                        waiting = true;
                    }
                    break;
                }
                sprite.moveBy(mover.getStepX(), mover.getStepY());
                continue;
            }
            // Counts when box 0 has a positive right edge and the frame has changed since the last
            // count.
            if(conditions[i].startsWith("act") && sprite.getBoxWidth(0) > 0 && lastAction != sprite.frameIndex)
            {
                conditionsMet++;
                lastAction = sprite.frameIndex;
            }
        }

        if(conditionsMet >= conditions.length)
        {
            return true;
        } else
        {
            return false;
        }
    }

  
    /**
     * def is the value under test. Supported forms are >, >=, <, <= and <> (not equal), plus ==
     * followed by a number, "fLast" or "fFrist". A single "=" followed by "dx,dy" moves the sprite
     * and always passes.
     */
    private final boolean matchCondition(String condition, int def)
    {
        if(condition.startsWith(">"))
        {
            if(condition.startsWith("=", 1))
            {
                if(def >= UiUtil.parseNumber(condition.substring(2)))
                {
                    return true;
                }
            } else
            if(def > UiUtil.parseNumber(condition.substring(1)))
            {
                return true;
            }
        } else
        if(condition.startsWith("<"))
        {
            if(condition.startsWith(">", 1))
            {
                if(def != UiUtil.parseNumber(condition.substring(2)))
                {
                    return true;
                }
            } else
            if(condition.startsWith("=", 1))
            {
                if(def <= UiUtil.parseNumber(condition.substring(2)))
                {
                    return true;
                }
            } else
            if(def < UiUtil.parseNumber(condition.substring(1)))
            {
                return true;
            }
        } else
        if(condition.startsWith("="))
        {
            if(!condition.startsWith("=", 1))
            {
                String values[] = UiUtil.split(condition.substring(1), ",");
                sprite.moveBy(UiUtil.parseNumber(values[0]), UiUtil.parseNumber(values[1]));
                return true;
            }
            if(condition.substring(2).equals("fLast"))
            {
                // "==fLast" passes at or beyond the last frame, while "==fFrist" passes only on
                // the first frame.
                if(def >= sprite.getFrameCount() - 1)
                {
                    return true;
                }
            } else
            if(condition.substring(2).equals("fFrist"))
            {
                if(def == 0)
                {
                    return true;
                }
            } else
            if(def == UiUtil.parseNumber(condition.substring(2)))
            {
                return true;
            }
        }
        return false;
    }
	
    /**
     * Returns finished, which is true only after a final steptype-2 step ends.
     */
    public final boolean isFinished()
    {
        return finished;
    }

    
    public final void setPosition(int x, int y)
    {
        sprite.setPosition(x, y);
    }

   
    public final int getWidth()
    {
        return sprite.getWidth();
    }

    public final int getDrawLayer()
    {
        return -1;
    }

}

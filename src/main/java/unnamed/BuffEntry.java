/*
 * Holds one status effect and applies it to a Hero in three separate ways, each chosen by a switch
 * on the inherited code field. tick runs the one-time effect, such as a damage or heal
 * display or a change to state[1], and then attaches the species animation. onHit starts a
 * follow-up attack built from a skill template. refresh adds power to a stat bonus, or
 * subtracts it. The triggered flag limits tick to one run per instance, and action
 * caches the animation widget so that it is built only once.
 */
package unnamed;

public final class BuffEntry extends Item implements Callback {

   
   
    /**
     * Its meaning depends on code: an amount of damage or healing, the argument to
     * UiUtil.rollChance for code 2, or a stat delta. refresh negates this field in place
     * when duration is 0.
     */
    public int power = 0;      
    public int duration = 0;    
    public int turns = 0;   
    public int stackCount = 0;    
    public int bonusValue = 0; 
    
    
    public int speciesId = 0;
    /**
     * When true, the heal for code 4 becomes power percent of the target's max MP rather than a
     * flat amount.
     */
    public boolean percentScaled = false; 
    public boolean applied = false; 
    
    
    public int sourceId = 0;
    public int skillId = 0;
    
   
    /**
     * Set at the end of the first tick call. Every later call on the same instance does
     * nothing.
     */
    public boolean triggered = false;
    
    
    /**
     * Built lazily by trigger and then reused, so the animation is added to the combat
     * group only once.
     */
    public Action action = null;

   

    /**
     * Copies the identifying and tuning fields, but not bonusValue, applied, triggered or
     * action. The copy therefore starts untriggered and with no animation. onHit calls
     * copyWith(3, 0) to get duration 3 and power 0.
     */
    public final BuffEntry copyWith(int duration, int power)
    {
        BuffEntry copy = new BuffEntry(); 
        copy.duration = duration;
        copy.code = code;
        copy.kind = kind;
        copy.speciesId = speciesId;
        copy.power = power;
        copy.quality = quality;
        copy.percentScaled = percentScaled;
        copy.turns = turns;
        copy.stackCount = stackCount;
        copy.sourceId = sourceId;
        copy.skillId = skillId;
        return copy;
    }

  
    public final void tick(Fighter fighter)
    {
        // The damage value starts as the flat power. Only code 4 with percentScaled replaces it.
        int damage = power;
        if(!triggered)
        {
            switch(code)
            {
            case 3: // '\003'
                fighter.showDamage(damage);
                break;

            case 4: // '\004'
                if(percentScaled)
                {
                    // With a max MP of 200 and a power of 25, this gives 200 * 25 / 100 = 50.
                    damage = (fighter.stats.getMaxMp() * power) / 100;
                }
                fighter.showHeal(damage);
                break;

            case 5: // '\005'
            case 36: // '$'
            case 38: // '&'
            case 40: // '('
                // These codes show the negated power, so a power of 8 displays as -8.
                fighter.showDamage(-power);
                break;

            case 14: // '\016'
            case 34: // '"'
                if(fighter.state[1] == -1 || fighter.state[1] == 3)
                {
                    break;
                }
                // Codes 14 and 34 set state[1] to 0, while code 1 below sets it to -1.
                fighter.state[1] = 0;
                break;

            case 1: // '\001'
                fighter.state[1] = -1;
                break;

            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 15: // '\017'
            case 18: // '\022'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
            case 33: // '!'
            default:
                break;
            }
            // The species animation is attached whatever the code, and it happens before triggered
            // is set.
            trigger(fighter);
            triggered = true;
        }
    }
  
    /**
     * Code 2 launches the skill template with duration 3 and power 0, and only when
     * UiUtil.rollChance(power) returns true. The other listed codes always launch it with this
     * effect's own duration and power.
     */
    public final void onHit(Fighter target)
    {
        switch(code)
        {
        case 2: // '\002'
            if(UiUtil.rollChance(power))
            {
                target.addEffect(GameMain.findTemplate(skillId).copyWith(3, 0));
            }
            break;

        case 19: // '\023'
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 26: // '\032'
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 27: // '\033'
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 28: // '\034'
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 35: // '#'
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 37: // '%'
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 39: // '\''
            target.addEffect(GameMain.findTemplate(skillId).copyWith(duration, power));
            break;

        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
        case 36: // '$'
        case 38: // '&'
        case 40: // '('
        default:
            break;
        }
    }
   
    public final void onValue(int i)
    {
    	
    }
    /**
     * power is changed in the field itself, not in a local copy. With duration 0 and a power of 5, the
     * first call uses -5 and a second call uses +5.
     */
    public final void refresh(Fighter hero)
    {
        if(duration == 0)
        {
            power = -power;
        }
        switch(code)
        {
        case 9: // '\t'
            hero.stats.attackBonus += power;
            break;

        case 10: // '\n'
            hero.stats.defenseBonus += power;
            break;

        case 16: // '\020'
            hero.stats.dodgeBonus += power;
            break;

        case 17: // '\021'
            hero.stats.critBonus += power;
            break;

        case 41: // ')'
            hero.stats.magicAttackBonus += power;
            break;

        case 42: // '*'
            hero.stats.magicDefenseBonus += power;
            break;

        case 43: // '+'
            hero.stats.hpBonus += power;
            break;

        case 44: // ','
            hero.stats.mpBonus += power;
            break;

        case 45: // '-'
            hero.stats.speedBonus += power;
            break;

        // Codes 29, 23, 24 and 25 subtract. With duration 0 the value has already been negated, so
        // code 24 with power 5 does attackBonus -= -5, which raises attack by 5.
        case 29: // '\035'
            hero.stats.dodgeBonus -= power;
            break;

        case 23: // '\027'
            hero.stats.defenseBonus -= power;
            break;

        case 24: // '\030'
            hero.stats.attackBonus -= power;
            break;

        case 25: // '\031'
            hero.stats.critBonus -= power;
            break;

        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 34: // '"'
        case 35: // '#'
        case 36: // '$'
        case 37: // '%'
        case 38: // '&'
        case 39: // '\''
        case 40: // '('
        default:
            break;
        }
    }

    
    /**
     * Does something only when speciesId is positive, and only on the first call. It looks up the
     * skill, builds a sprite for kind, applies the skill's action to the hero, and queues step (0,
     * 2, 0), which plays the animation forward once and then finishes. Finally it adds the widget
     * to the battle's combat group.
     */
    public final void trigger(Fighter hero)
    {
        if(speciesId > 0)
        {
            System.out.println((new StringBuffer()).append("Buff--setSpeci     spiceID: ").append(speciesId).toString());
            if(action == null)
            {
                SpecialSkill template = GameMain.findSkill(speciesId);
                action = template.createAction(kind);
                template.bind(action, hero);
                action.addStep(0, 2, 0);
                hero.battle.combatGroup.addLayer(action);
            }
        }
    }

}

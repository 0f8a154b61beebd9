/*
 * Tracks the party's NpcSprite members, their Role records and the fight roster fightIds, which
 * holds at most four ids. getRoleId() serves as each member's id throughout. addMember and
 * removeMember keep members, memberIds and fightIds in step. refreshIds keeps the ids but drops
 * the sprites, and loadMembers rebuilds the sprites from memberIds and the stored roles. save and
 * load serialize the roles, the id lists and the leader's position, in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Party
{


    /**
     * Null when the party is empty. Slot 0 is what getLeader returns.
     */
    private NpcSprite members[];

    /**
     * Each Role is kept once; addRole checks for it with indexOf before adding.
     */
    private Vector roles;
    public int leaderId;
    /**
     * Null when no one is in the fight roster. enterFight refuses to grow it past four ids.
     */
    public int fightIds[];
    public int memberIds[];
    


   
    /**
     * Registers the new sprite with the task manager only. It is not added to members.
     */
    public final void addMemberById(int id, MapScene scene)
    {
        NpcSprite sprite = new NpcSprite(scene, id);
        sprite.player = Role.createRole(id);
        GameManager.party.addMember(sprite);
    }

  
    public final void addLeader(MapScene scene)
    {
        NpcSprite sprite = new NpcSprite(scene, 1);
        sprite.player = Role.createRole(1);
        addMember(sprite);
    }

    
    public final NpcSprite getLeader()
    {
        if(members != null)
        {
            return members[0];
        } else
        {
            return null;
        }
    }

   
    public final void addMember(NpcSprite member)
    {
        if(members == null)
        {
            members = new NpcSprite[1];
            // The first member's id becomes the leader id.
            leaderId = member.getRoleId();
            members[0] = member;
            if(roles == null)
            {
                roles = new Vector(1, 1);
                roles.addElement(member.player);
            } else
            {
                addRole(member.player);
            }
            enterFight(leaderId);
        } else
        {
            int index;
            // A member whose id is already present is not added again, but the mainFlag check
            // below still runs.
            if((index = indexOfMember(member)) < 0)
            {
                NpcSprite old[] = members;
                members = new NpcSprite[members.length + 1];
                System.arraycopy(old, 0, members, 0, old.length);
                members[members.length - 1] = member;
                addRole(member.player);
                enterFight(member.getRoleId());
            }
            if(member.getRoleId() == 1)
            {
                // Sets leaderId to the literal 1, not to this member's id.
                leaderId = 1;
            }
        }
        memberIds = collectIds();
    }

    
    public final void addRole(Role role)
    {
        int index;
        if((index = roles.indexOf(role)) == -1)
        {
            roles.addElement(role);
        } else
        {
            // An existing role is found but left unchanged.
            roles.elementAt(index);
        }
    }

    
    public final void registerRoles()
    {
        for(int i = 0; i < members.length; i++)
        {
            addRole(members[i].player);
        }

    }

    
    /**
     * Because the loop does not stop at a match, this returns the last matching slot, whereas
     * indexOfId returns the first.
     */
    private final int indexOfMember(NpcSprite p)
    {
        int index = -1;
        for(int i = 0; i < members.length; i++)
        {
            if(members[i].getRoleId() == p.getRoleId())
            {
                index = i;
            }
        }

        return index;
    }

    
    private final int indexOfId(int id)
    {
        for(int i = 0; i < members.length; i++)
        {
            if(members[i].getRoleId() == id)
            {
                return i;
            }
        }

        return -1;
    }

    
    private final int fightIndexOf(int id)
    {
        for(int i = 0; i < fightIds.length; i++)
        {
            System.out.println((new StringBuffer()).append("getFightIndex ").append(fightIds[i]).toString());
            if(fightIds[i] == id)
            {
                System.out.println((new StringBuffer()).append("getFightIndex ").append(id).append(i).toString());
                return i;
            }
        }

        return -1;
    }

   
    public final Role getRole(int id)
    {	
        if(roles == null)
        {
            return null;
        }		
        for(int i = 0; i < roles.size(); i++)
        {
            Role player;

            if((player = (Role)roles.elementAt(i)).roleId == id)
            {
                return player;
            }
        }
     return null;
    }

    
    public final NpcSprite findMember(int id)
    {
        if(members == null)
        {
            return null;
        }
        for(int i = 0; i < members.length; i++)
        {
            if(members[i].getRoleId() == id)
            {
                return members[i];
            }
        }
		
		
        return null;
    }

 
    public final int size()
    {
        if(members != null)
        {
            return members.length;
        } else
        {
            return 0;
        }
    }

    
    /**
     * The argument is a member id, not a slot. With ids [1,4,7], removing 4 nulls slot 1,
     * compactLeader shifts 7 into slot 1, and copying the first two slots leaves [1,7].
     */
    public final void removeMember(int id)
    {
        if(members != null)
        {
            int slot;
            if((slot = indexOfId(id)) < 0)
            {
                System.out.println("没有找到相对应的角色");
                return;
            }
          
                NpcSprite old[];
                // The id leaves the fight roster before the sprite is removed.
                leaveFight(id);
                if(members.length == 1)
                {
                    if(members[0].getRoleId() == id)
                    {
                        // Removing the last member clears both members and memberIds.
                        members = null;
                        memberIds = null;
                    }
                } else
                {
                    members[slot] = null;
                    compactLeader();
                    old = members;
                    members = new NpcSprite[members.length - 1];
                    System.arraycopy(old, 0, members, 0, old.length - 1);
                    memberIds = collectIds();
                }
       
        }
    }

    
    /**
     * Swaps the leader into slot 0. It also moves a null one slot further on each step; because
     * the next step sees that null again, a single null ends up in the last slot, which the caller
     * then cuts off.
     */
    private final void compactLeader()
    {
        for(int i = 0; i < members.length; i++)
        {
            if(members[i] != null && leaderId == members[i].getRoleId())
            {
                if(i != 0)
                {
                    NpcSprite first = members[0];
                    members[0] = members[i];
                    members[i] = first;
                }
            }
            if(members[i] == null && i != members.length - 1)
            {
                members[i] = members[i + 1];
                members[i + 1] = null;
            }
        }

    }

    
    public final void enterFight(int id)
    {
        System.out.println((new StringBuffer()).append("inFight ").append(id).toString());
        int index;
        // A roster already holding four ids ignores new ones.
        if(fightIds != null && fightIds.length == 4)
        {
            System.out.println((new StringBuffer()).append("inFight error").append(id).toString());
            return;
        }
        if(fightIds == null)
        {
            fightIds = new int[1];
            fightIds[0] = id;
        } else
        {
            if((index = fightIndexOf(id)) < 0)
            {
                // Grows the array by one slot and puts the new id last. An id already present is
                // skipped.
                fightIds = UiUtil.resizeArray(fightIds, 1);
                fightIds[fightIds.length - 1] = id;
            }
        }
        compactFight();

    }


    public final void leaveFight(int id)
    {
        int index;
        if(fightIds == null)
        {
            return;
        }
        if(fightIds.length == 1)
        {
            if(fightIds[0] == id)
            {
                fightIds = null;
            }
            return;
        }
        if((index = fightIndexOf(id)) < 0)
        {
            return;
        } else
        {
            // For [2,5,9], removing 5 gives [2,-1,9]; compaction gives [2,9,-1]; shrinking gives
            // [2,9].
            fightIds[index] = -1;
            compactFight();
            fightIds = UiUtil.resizeArray(fightIds, -1);
            return;
        }
    }

 
    private final void compactFight()
    {
        int id;
        for(int i = 0; i < fightIds.length; i++)
        {
            if(fightIds[i] == -1)
            {
                if(i != fightIds.length - 1)
                {
                    fightIds[i] = fightIds[i + 1];
                    fightIds[i + 1] = -1;
                }
            }
        }

        // With four ids, the leader is swapped into slot 1. With leaderId 6, [3,1,4,6] becomes
        // [3,6,4,1].
        if(fightIds.length >= 4)
        {
            for(int i = 0; i < fightIds.length; i++)
            {
                if(fightIds[i] == leaderId)
                {
                    id = fightIds[i];
                    fightIds[i] = fightIds[1];
                    fightIds[1] = id;
                    return;
                }
            }

        }
    }

   
    /**
     * The order matters: collectIds and registerRoles both read members, so they must run before
     * members is cleared. loadMembers later rebuilds it.
     */
    public final void refreshIds()
    {
        memberIds = collectIds();
        registerRoles();
        members = null;
    }

  
    public final void loadMembers(MapScene scene)
    {
        members = new NpcSprite[memberIds.length];
        for(int i = 0; i < memberIds.length; i++)
        {
            NpcSprite sprite = new NpcSprite(scene, memberIds[i]);
            // getRole returns null for an id with no stored role.
            sprite.player = getRole(memberIds[i]);
            members[i] = sprite;
        }

    }

 
    private final int[] collectIds()
    {
        int id[] = new int[members.length];
        for(int i = 0; i < members.length; i++)
        {
            id[i] = members[i].getRoleId();
        }

        return id;
    }

 
    /**
     * Writes a byte role count, each role, memberIds, fightIds, the leader's x and y as shorts,
     * the direction as a byte, and leaderId as an int. It needs a non-null leader and non-null
     * roles.
     */
    public static final void save(DataOutputStream stream, Party party)
    {
        try 
        {
            stream.writeByte(party.roles.size());
            for(int i = 0; i < party.roles.size(); i++)
            {
                Role.writeRole(stream, (Role)party.roles.elementAt(i));
            }

            StreamCodec.writeInts(stream, party.memberIds);
            StreamCodec.writeInts(stream, party.fightIds);
            stream.writeShort(party.getLeader().x);
            stream.writeShort(party.getLeader().y);
            stream.writeByte(party.getLeader().direction);
            stream.writeInt(party.leaderId);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

  
    public static final void load(MapScene scene, DataInputStream stream, Party party)
    {
        try  
        {
            int count = stream.readByte();
            party.roles = new Vector();
            for(int i = 0; i < count; i++)
            {
                Role role;
                Role.readRole(stream, (role = new Role()));
                party.roles.addElement(role);
            }

            party.memberIds = StreamCodec.readInts(stream);
            party.loadMembers(scene);
            party.fightIds = null;
            party.fightIds = StreamCodec.readInts(stream);
            // The leader's position goes into MapScene's static fields, not onto a sprite.
            MapScene.savedX = stream.readShort();
            MapScene.savedY = stream.readShort();
            MapScene.savedDirection = stream.readByte();
            party.leaderId = stream.readInt();
        }
        catch(IOException e)
        {
        	e.printStackTrace();
        }
    }

   
    public final void clear()
    {
        // Leaves memberIds as they are.
        members = null;
        if(roles != null)
        {
            roles.removeAllElements();
        }
        roles = null;
        fightIds = null;
    }



}

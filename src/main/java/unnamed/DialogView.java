/*
 * Callbacks a TalkScene makes on the scene it runs over: change state, face a speaker, release it, end the talk.
 */
package unnamed;

public interface DialogView {
    void changeState(int newState, int param1, int param2);

    void faceTarget(int targetId, int facing);

    void clearFaceTarget(int targetId);

    void stopTalk();
}

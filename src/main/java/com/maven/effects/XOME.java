/*
 * Holds one effect depth, loaded from the SaveModule at construction. Process marks effect index 0
 * as current and passes the depth to MavenEffect.MavenXomeSetParam.
 */
package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

public class XOME extends EffectCommon {
    public static final int XOME_DEPTH_DEFAULT = 15;
    private SaveModule saveModule = null;

    private int mDepth = 0;

    public XOME(SaveModule module) {
        saveModule = module;
        mDepth = saveModule.getXomeDepth();
    }

    public int getDepth() {
        return mDepth;
    }

    public void setDepth(int depth) {
        mDepth = depth;
    }

    /**
     * Always applies first, then saves the depth only when sharedUsed is true. The applied result
     * is returned either way.
     */
    public int Complete(boolean sharedUsed) {
        int RESULT = Process();
        if (sharedUsed) {
            saveModule.setXomeDepth(mDepth);
        }
        return RESULT;
    }

    public int Process() {
        saveModule.setCurrentEffectIndex(0);
        return MavenEffect.MavenXomeSetParam(mDepth);
    }
}

/*
 * Holds one effect depth, loaded from the SaveModule at construction. Process marks effect index 3
 * as current and passes the depth to MavenEffect.MavenXtxSetParam.
 */
package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

public class XTX extends EffectCommon {
    public static final int XTX_DEPTH_DEFAULT = 3;
    private SaveModule saveModule = null;

    private int mDepth = 0;

    public XTX(SaveModule module) {
        saveModule = module;
        mDepth = saveModule.getXtxDepth();
    }

    public int getDepth() {
        return mDepth;
    }

    public void setDepth(int depth) {
        mDepth = depth;
    }

    /**
     * Saving happens only when sharedUsed is true and only after Process has run. Its result is
     * returned unchanged.
     */
    public int Complete(boolean sharedUsed) {
        int RESULT = Process();
        if (sharedUsed) {
            saveModule.setXtxDepth(mDepth);
        }
        return RESULT;
    }

    public int Process() {
        saveModule.setCurrentEffectIndex(3);
        return MavenEffect.MavenXtxSetParam(mDepth);
    }
}

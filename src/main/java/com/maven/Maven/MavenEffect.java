/*
 * Java front end to a native audio-effect library, which is loaded when the class is first used.
 * PCM buffers go to the native processing calls. The static setters choose an effect by sending an
 * id, level and sub-value to MavenEffectSetParam or to the equalizer calls. Most setters also
 * record a code in the shared static nowEffect before they call native code. MavenInit(SaveModule)
 * runs native init first, then creates one static instance of each effect class around the same
 * SaveModule, so those statics stay null until it has run.
 */
package com.maven.Maven;

import com.maven.InfoClass.SaveModule;
import com.maven.effects.EQ;
import com.maven.effects.LIVE;
import com.maven.effects.MEX;
import com.maven.effects.NORMAL;
import com.maven.effects.SerialEQ;
import com.maven.effects.XOME;
import com.maven.effects.XTX;

public class MavenEffect {
    public static final int EFFECT_NONE = 0;    
    public static final int EFFECT_EQ = 4;
    
    public static EQ Eq = null;
    public static XOME Xome = null;
    public static MEX Mex = null;
    public static LIVE Live = null;
    public static XTX Xtx = null;
    public static NORMAL Normal = null;
    public static SerialEQ SerialEq = null;
    
    /**
     * Starts at 5, a code that none of the setters here assign; every setter except
     * MavenNormalSetParam overwrites it.
     */
    public static int nowEffect = 5;
    
    private SaveModule saveModule = null;
    
    static {
        System.loadLibrary("MavenEffect");
    }
    
    public native void MavenInit();
    public native int MavenContentProperty(int samplerate, int numchannel);
    public native int MavenSoundProcess(short[] pcmIn, int frame, int channel, int bypass);
    public static native int MavenEffectSetParam(int effect, int level, int sub);
    public native int Maven16BitDownSamplingSoundProcess(short[] pcmIn, short[] pcmOut, int frame, int channel, int bypass);
    public native int Maven24BitDownSamplingSoundProcess(int[] pcmIn, short[] pcmOut, int frame, int channel, int bypass);
    public static native int MavenEqualizerSetParam(int level, short freq1, short freq2, short freq3, short freq4, short freq5,
                                         short freq6, short freq7, short freq8, short freq9);
    public native int setBalanceMode(int balMode);
    public native int setSubVolumeStep(int step);
    public native int setFadeSetMode(int fademode, int period);
    public native int setOutputPath(int path);
    public native int MavenFadeInit();
    public native int MonoToStereoByShort(short[] pcmSample, int eleCount);
    public native int MonoToStereoByInt(int[] pcmSample, int eleCount);
    public static native int MavenSerialEqSetParam(short freq1, short freq2, short freq3, short freq4, short freq5);
    /**
     * Records EFFECT_NONE (0) in nowEffect but sends effect id 1 to the native setter. The
     * nowEffect codes and the native ids are separate numberings: MEX, for example, is 1 in
     * nowEffect and 4 natively.
     */
    public static int MavenXomeSetParam(int level)
    {
    	nowEffect = MavenEffect.EFFECT_NONE;
    	return MavenEffect.MavenEffectSetParam(1, level, 0);
    }
    
    public static int MavenMexSetParam(int level, int sub)
    {
    	nowEffect = 1;
        return MavenEffect.MavenEffectSetParam(4, level, sub);
    }
    
    public static int MavenLiveSetParam(int level, int sub)
    {
    	nowEffect = 2;
        return MavenEffect.MavenEffectSetParam(2, level, sub);
    }
    
    public static int MavenXtxSetParam(int level)
    {
    	nowEffect = 3;
        return MavenEffect.MavenEffectSetParam(3, level, 0);
    }
    
    /**
     * Sends effect id EFFECT_NONE with level 0 and only sub2. Level and sub1 are not passed on,
     * and nowEffect is left unchanged.
     */
    public static int MavenNormalSetParam(int level, int sub1, int sub2)
    {
        return MavenEffect.MavenEffectSetParam(EFFECT_NONE, 0, sub2);
    }
    
    /**
     * Passes the preset as the level with all nine band values set to zero, and sets nowEffect to
     * EFFECT_EQ (4).
     */
    public int MavenEqualizerSetParam_preset(int preset)
    {
    	nowEffect = EFFECT_EQ;
    	return MavenEffect.MavenEqualizerSetParam(preset, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0,
                (short) 0, (short) 0, (short) 0, (short) 0);
    }
    
    public void MavenInit(SaveModule saveModule)
    {
    	MavenInit();
    	Eq = new EQ(saveModule);
        Xome = new XOME(saveModule);
        Mex = new MEX(saveModule);
        Live = new LIVE(saveModule);
        Xtx = new XTX(saveModule);
        Normal = new NORMAL(saveModule);
        SerialEq = new SerialEQ(saveModule);
        
        this.saveModule = saveModule;
    }
    
    
}

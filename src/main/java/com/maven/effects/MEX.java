package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

/**
 * 
 * MEX
 * 
 *
 */
public class MEX extends EffectCommon
{
	/**
	 * These defaults are not used here; the starting values come from SaveModule.
	 */
	public static final int MEX_BASS_DEFAULT = 27;
	public static final int MEX_DEPTH_DEFAULT = 29;
	
	/**
	 * {@link SaveModule} 객체
	 */
	private SaveModule	saveModule = null;
	
	/**
	 * 현재 사용하고 있는 MEX Depth 값
	 */
	private int	mDepth = 0;
	
	/**
	 * 현재 사용하고 있는 MEX Bass 값
	 */
	private int	mBass = 0;
	
	/**
	 * MEX 생성자 
	 * <br /><br />
	 * {@link SaveModule} 과 계속 연결해서 사용할 것이기 때문에 {@link SaveModule}를 꼭 넣어주어야 한다.
	 * 
	 * @param saveModule {@link SaveModule} 객체
	 */
	public MEX( SaveModule saveModule ){
		
		this.saveModule = saveModule;
		
		mDepth = saveModule.getMexDepth();
		mBass = saveModule.getMexBass();
	}
	
	/**
	 * MEX 파라미터 중 Depth 값을 리턴한다.
	 * 
	 * @return MEX 파라미터 중 Depth 값
	 */
	public int getDepth() {
		return mDepth;
	}
	
	/**
	 * MEX 파라미터 중 Bass 값을 리턴한다.
	 * 
	 * @return MEX 파라미터 중 Bass 값
	 */
	public int getBass() {
		return mBass;
	}
	
	/**
	 * MEX 파라미터 중 Depth 값을 set 한다.
	 * 
	 * @param depth MEX 파라미터 중 Depth 값
	 */
	public void setDepth( int depth ) {
		mDepth = depth;
	}
	
	/**
	 * MEX 파라미터 중 Bass 값을 set 한다.
	 * 
	 * @param bass MEX 파라미터 중 Bass 값
	 */
	public void setBass( int bass ) {
		mBass = bass;
	}
	
	
	
	/**
	 * <pre>
	 * MEX 파라미터 값들로 Process를 진행하고 sharedUsed가 true이면 그 값들을 {@link SaveModule}에 저장한다.
	 * </pre>
	 * 
	 * @return Process 결과
	 */
	public int Complete( boolean sharedUsed ) {

		// The engine is always updated; the values are saved to SaveModule only when sharedUsed is
		// true.
		int RESULT = Process();
		
		
		if( sharedUsed ) {			
			saveModule.setMexDepth( mDepth );
			saveModule.setMexBass( mBass );
		}
		
		
		return RESULT;	
	}

	
	/**
	 * <pre>
	 * MEX 파라미터 값들로 실제 작업을 진행한다.
	 * </pre>
	 * 
	 * @return Native Engine 설정 결과
	 */
	public int Process() {
		
		// This is the effect index for MEX, recorded before each engine call.
		saveModule.setCurrentEffectIndex( 1 );
		
		return MavenEffect.MavenMexSetParam( mDepth, mBass );
	}	
}

package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

/**
 * 
 * Live Music
 * 
 *
 */
public class LIVE extends EffectCommon
{
	/**
	 * These defaults are not used in this class; the constructor loads its values from SaveModule.
	 */
	public static final int LIVE_DEPTH_DEFAULT = 15;
	public static final int LIVE_WIDE_DEFAULT = 22;
	
	/**
	 * {@link SaveModule} 객체
	 */
	private SaveModule	saveModule = null;
	
	/**
	 * 현재 사용하고 있는 LIVE Depth 값
	 */
	private int	mDepth = 0;
	/**
	 * 현재 사용하고 있는 LIVE Wide 값
	 */
	private int	mWide = 0;
	
	/**
	 * LIVE 생성자 
	 * <br /><br />
	 * {@link SaveModule} 과 계속 연결해서 사용할 것이기 때문에 {@link SaveModule}를 꼭 넣어주어야 한다.
	 * 
	 * @param saveModule {@link SaveModule} 객체
	 */
	public LIVE( SaveModule saveModule ){
		
		this.saveModule = saveModule;
		
		mDepth = saveModule.getLiveDepth();
		mWide = saveModule.getLiveWide();
	}
	
	/**
	 * LIVE 파라미터 중 Depth 값을 리턴한다.
	 * 
	 * @return LIVE 파라미터 중 Depth 값
	 */
	public int getDepth() {
		return mDepth;
	}
	
	/**
	 * LIVE 파라미터 중 Wide 값을 리턴한다.
	 * 
	 * @return LIVE 파라미터 중 Wide 값
	 */
	public int getWide() {
		return mWide;
	}
	
	/**
	 * LIVE 파라미터 중 Depth 값을 set 한다.
	 * 
	 * @param depth LIVE 파라미터 중 Depth 값
	 */
	public void setDepth( int depth ) {
		mDepth = depth;
	}
	
	
	/**
	 * LIVE 파라미터 중 Wide 값을 set 한다.
	 * 
	 * @param wide LIVE 파라미터 중 Wide 값
	 */
	public void setWide( int wide ) {
		mWide = wide;
	}
	
	
	/**
	 * <pre>
	 * LIVE 파라미터 값들로 Process를 진행하고 sharedUsed가 true이면 그 값들을 {@link SaveModule}에 저장한다.
	 * </pre>
	 * 
	 * @return Process 결과
	 */
	public int Complete( boolean sharedUsed ) {

		// Process runs before saving, so the engine is updated even when sharedUsed is false.
		int RESULT = Process();
		
		
		if( sharedUsed ) {		
			saveModule.setLiveDepth( mDepth );
			saveModule.setLiveWide( mWide );
		}

		return RESULT;
	}
	
	/**
	 * <pre>
	 * LIVE 파라미터 값들로 실제 작업을 진행한다.
	 * </pre>
	 * 
	 * @return Native Engine 설정 결과
	 */
	public int Process() {
		
		// This is the effect index for LIVE, recorded before the values are sent to the engine.
		saveModule.setCurrentEffectIndex( 2 );
		
		return MavenEffect.MavenLiveSetParam( mDepth, mWide );
	}
}

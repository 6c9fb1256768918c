package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

/**
 * 
 * Normal
 * 
 *
 */
public class NORMAL extends EffectCommon
{
	/**
	 * All defaults are 0; the constructor still reads the starting values from SaveModule.
	 */
	public static final int NORMAL_DEPTH_DEFAULT = 0;
	public static final int NORMAL_TREBLE_DEFAULT = 0;
	public static final int NORMAL_BASS_DEFAULT = 0;
	
	/**
	 * {@link SaveModule} 객체
	 */
	private SaveModule	saveModule = null;
	
	/**
	 * 현재 사용하고 있는 NORMAL Depth 값
	 */
	private int	mDepth = 0;
	
	/**
	 * 현재 사용하고 있는 NORMAL Treble 값
	 */
	private int	mTreble = 0;
	
	/**
	 * 현재 사용하고 있는 NORMAL Bass 값
	 */
	private int	mBass = 0;
	
	/**
	 * Normal 생성자 
	 * <br /><br />
	 * {@link SaveModule} 과 계속 연결해서 사용할 것이기 때문에 {@link SaveModule}를 꼭 넣어주어야 한다.
	 * 
	 * @param saveModule {@link SaveModule} 객체
	 */
	public NORMAL( SaveModule saveModule ){
		
		this.saveModule = saveModule;
		
		mDepth = saveModule.getNormalDepth();
		mTreble = saveModule.getNormalTreble();
		mBass = saveModule.getNormalBass();
	}
	
	/**
	 * Normal 파라미터 중 Depth 값을 리턴한다.
	 * 
	 * @return Normal 파라미터 중 Depth 값
	 */
	public int getDepth() {
		return mDepth;
	}
	
	/**
	 * Normal 파라미터 중 Treble 값을 리턴한다.
	 * 
	 * @return Normal 파라미터 중 Treble 값
	 */
	public int getTreble() {
		return mTreble;
	}
	
	/**
	 * Normal 파라미터 중 Bass 값을 리턴한다.
	 * 
	 * @return Normal 파라미터 중 Bass 값
	 */
	public int getBass() {
		return mBass;
	}
	
	/**
	 * Normal 파라미터 중 Depth 값을 set 한다.
	 * 
	 * @param depth Normal 파라미터 중 Depth 값
	 */
	public void setDepth( int depth ) {
		mDepth = depth;
	}
	
	
	/**
	 * Normal 파라미터 중 Treble 값을 set 한다.
	 * 
	 * @param treble Normal 파라미터 중 Treble 값
	 */
	public void setTreble( int treble ) {
		mTreble = treble;
	}
	
	
	/**
	 * Normal 파라미터 중 Bass 값을 set 한다.
	 * 
	 * @param bass Normal 파라미터 중 Bass 값
	 */
	public void setBass( int bass) {
		mBass = bass;
	}
	
	
	/**
	 * <pre>
	 * Normal 파라미터 값들로 Process를 진행하고 sharedUsed가 true이면 그 값들을 {@link SaveModule}에 저장한다.
	 * </pre>
	 * 
	 * @return Process 결과
	 */
	public int Complete( boolean sharedUsed ) {
		
		// Process always runs first; the three values are saved only when sharedUsed is true.
		int RESULT = Process();
		
		
		if( sharedUsed ) {			
			saveModule.setNormalDepth( mDepth );
			saveModule.setNormalTreble( mTreble );
			saveModule.setNormalBass( mBass );
		}
		
		return RESULT;
	}
	
	/**
	 * <pre>
	 * Normal 파라미터 값들로 실제 작업을 진행한다.
	 * </pre>
	 * 
	 * @return Native Engine 설정 결과
	 */
	public int Process() {
		
		// This is the effect index for NORMAL, recorded before the engine call.
		saveModule.setCurrentEffectIndex( 5 );
		
		return MavenEffect.MavenNormalSetParam( mDepth, mTreble, mBass );
	}
}

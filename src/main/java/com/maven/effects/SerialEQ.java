package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

/**
 * Serial Equalizer
 */
public class SerialEQ 
extends EffectCommon
implements EffectManyInterface
{
	private final String TAG = SERIAL_EQ_TAG;
	private final boolean DEBUG = SERIAL_EQ_DEBUG;

	
	/**
	 * Six rows of five band values, one row per preset, in the same order as params.
	 */
	public static final int[][] SERIAL_EQ_DEFAULT_VALUE = {
		{ 5,  3,  5,  3,  5 }, 
		{ -1, 0,  0,  2,  3 }, 
		{ 5,  3,  1,  0,  3 },
		{ 0,  5,  5,  2,  0 },
		{ 0,  0,  0,  0,  0 },
		{ 0,  0,  0,  0,  0 }
	};
	
	public static final int PARAMS_EFFECT_INDEX = 0;
	
	public static final int PARAM_LEN = 5;

	/**
	 * {@link SaveModule} 객체
	 */
	private SaveModule	saveModule;


	/**
	 * SerialEQ 파라미터 값이 저장되어 있는 배열
	 */
	private int[]	params;
	private boolean[] modifieds;

	/**
	 * SerialEQ 생성자
	 * <br /><br />
	 * {@link SaveModule} 과 계속 연결해서 사용할 것이기 때문에 {@link SaveModule}를 꼭 넣어주어야 한다.
	 *
	 * @param saveModule {@link SaveModule} 객체
	 */
	public SerialEQ( SaveModule saveModule ) {
		
		this.saveModule = saveModule;
		params = new int[PARAM_LEN]; modifieds = new boolean[PARAM_LEN];

		// Unlike EQ, there is no mode slot here: index 0 is the first band.
		saveModule.getSerialEqParams( params );
		for( int i=0; i<PARAM_LEN; i++ ) modifieds[i]=false;	
	}

	@Override
	public int getParams( int comboIndex, boolean sharedUsed ) {
		/////////////////////////////////////////////
		// shared사용시 set되지 않은 파라메터 요청이 있을 수 있으므로 saveModule로 접근
		/////////////////////////////////////////////
		if( sharedUsed && saveModule != null ) {
			switch( comboIndex ) {
				// Index 0 is the first band, as in params and setParams( index, value ).
				case 0: return saveModule.getSerialEqParam1();
				case 1: return saveModule.getSerialEqParam2();
				case 2: return saveModule.getSerialEqParam3();
				case 3: return saveModule.getSerialEqParam4();
				case 4: return saveModule.getSerialEqParam5();
			}
			 
		}
		return params[comboIndex];
	}

	/**
	 * <Pre>
	 * 현재 {@link SerialEQ}는 5개의 param을 가지고 있다.
	 * 해당 변수 리턴.
	 */
	@Override
	public int[] getParams( boolean sharedUsed ) {
		
		// sharedUsed is ignored and the live array itself is returned, so changes made by the
		// caller change this effect's state.
		return params;
	}

	
	/**
	 * 해당 {@link SerialEQ} 값 설정
	 * <br /><br />
	 * {@link SerialEQ}에서는 아무 작업도 하지 않는다.
	 * 
	 * @param comboIndex 각 param의 index
	 */
	public void setParams( int comboIndex ) {}
	

	/**
	 * Equalizer의 각 파라미터를 설정한다.
	 * 
	 * @param index 파라미터의 index
	 * @param value 파라미터 값 
	 */
	public void setParams( int index, int value ) {
		
		params[index] = value;
		modifieds[index] = true;
		
	}

	/**
	 * Equalizer의 모든 파라미터를 설정한다.
	 * <br /><br />
	 * 파라미터들의 순서는 그냥 테이블과 동일 {1,2,3,4,5}<br />
	 * 
	 * @param params Equalizer 파라미터 모음
	 */
	@Override
	public void setParams( int[] params ) {
		
		// The given array is kept, not copied. Its length is not checked, and Process reads
		// indexes 0 to 4.
		this.params = params;
		for( int i=0; i<modifieds.length; i++ ) modifieds[i]=true;

	}

	public void saveParamValues() {
	// do nothing
	}
	
	@Override
	public int Complete( boolean sharedUsed ) {
		int RESULT = Process();


		if( sharedUsed ) {							
			for( int i=0; i<PARAM_LEN; i++ ) {
				if( modifieds[i] ) {
					if( saveModule!= null)
						switch( i ) {
							// Array index i is saved to setter i+1, because this class has no mode
							// slot.
							case 0: saveModule.setSerialEqParam1( params[0] ); break;
							case 1: saveModule.setSerialEqParam2( params[1] ); break;
							case 2: saveModule.setSerialEqParam3( params[2] ); break;
							case 3: saveModule.setSerialEqParam4( params[3] ); break;
							case 4: saveModule.setSerialEqParam5( params[4] ); break;
						}
					modifieds[i]=false;
				}
			}
		}

		return RESULT;
	}
	/**
	 *  설정된 파라미터 값들로 실제 작업을 진행한다.
	 * 
	 *  @return Native Engine 설정 결과
	 */
	@Override
	public int Process() {
		
		// Unlike the other effects, Process does not record a current effect index.
		return MavenEffect.MavenSerialEqSetParam(
						(short) params[0],
						(short) params[1],
						(short) params[2],
						(short) params[3],
						(short) params[4]
				);
	}
}

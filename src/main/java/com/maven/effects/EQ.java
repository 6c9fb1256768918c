package com.maven.effects;

import com.maven.InfoClass.SaveModule;
import com.maven.Maven.MavenEffect;

/**
 * Equalizer
 */
public class EQ 
	extends EffectCommon
	implements EffectManyInterface
{
	/**
	 * TAG and DEBUG come from the effect constants in EffectCommon.
	 */
	private final String TAG = EQ_TAG;
	private final boolean DEBUG = EQ_DEBUG;
	/**
	 * This effect index is recorded in SaveModule on every Process call.
	 */
	private final int MY_EFFECT = 4;
	
	public static final int PARAMS_MODE_INDEX = 0;
	
	/**
	 * Slot 0 holds the mode and slots 1 to 9 hold the bands, so the arrays have PARAM_LEN+1
	 * entries.
	 */
	public static final int PARAM_LEN = 9;
	/**
	 * A mode equal to this index means the user's own band values are used; any other mode is a
	 * preset whose band slots stay 0.
	 */
	public static final int USERSET_INDEX = 13;
	
	/**
	 * {@link SaveModule} 객체
	 */
	private SaveModule	saveModule;
	
	/**
	 * EQ 값이 저장되어 있는 배열
	 * <br /><br />
	 * 인덱스 0 은 모드, 1~9 는 파라미터
	 */
	private int[]	params;
	
	private boolean[] modifieds;
	
	
	/**
	 * EQ 생성자
	 * <br /><br />
	 * {@link SaveModule} 과 계속 연결해서 사용할 것이기 때문에 {@link SaveModule}를 꼭 넣어주어야 한다.
	 *
	 * @param saveModule {@link SaveModule} 객체
	 */
	public EQ( SaveModule saveModule ) {
		this.saveModule = saveModule;
		params = new int[PARAM_LEN+1]; modifieds=new boolean[PARAM_LEN+1];
		
		params[0] = saveModule.getEqIndex();
		
		// Stored bands are loaded only for the user mode; for presets, slots 1 to 9 keep their
		// default 0.
		if( params[0] == USERSET_INDEX ) {
			int[] savedParams = new int[PARAM_LEN];
			saveModule.getEqParams( savedParams );
			for( int i=1; i<=PARAM_LEN; i++ )
				params[i] = savedParams[i-1];
		}
		for( int i=0; i<=PARAM_LEN; i++ )
			modifieds[i]=false;
	}
	
	
	@Override
	public int getParams( int comboIndex, boolean shared ) {
		/////////////////////////////////////////////
		// shared사용시 set되지 않은 파라메터 요청이 있을 수 있으므로 saveModule로 접근
		/////////////////////////////////////////////
		if( shared && saveModule != null ) {
			switch( comboIndex ) {
				case EQ.PARAMS_MODE_INDEX:		return saveModule.getEqIndex();
				
				case EQ.PARAMS_MODE_INDEX+1:	return saveModule.getEqParam1();
				case EQ.PARAMS_MODE_INDEX+2:	return saveModule.getEqParam2();
				case EQ.PARAMS_MODE_INDEX+3:	return saveModule.getEqParam3();
				case EQ.PARAMS_MODE_INDEX+4:	return saveModule.getEqParam4();
				case EQ.PARAMS_MODE_INDEX+5:	return saveModule.getEqParam5();
				case EQ.PARAMS_MODE_INDEX+6:	return saveModule.getEqParam6();
				case EQ.PARAMS_MODE_INDEX+7:	return saveModule.getEqParam7();
				case EQ.PARAMS_MODE_INDEX+8:	return saveModule.getEqParam8();
				case EQ.PARAMS_MODE_INDEX+9:	return saveModule.getEqParam9();
			}
		}
		
		// This point is also reached when shared is true but comboIndex matches no case.
		return params[comboIndex];
	}
	
	/**
	 * <pre>
	 * EQ의 정보가 모두 담겨 있는 배열을 리턴한다.
	 * <br /><br />
	 * 반환되는 배열에는 모드 + 파라미터 9개, 총 10개의 데이터가 담겨 있다.
	 * 
	 * @param shared {@link #saveModule}의 값을 읽어올지 여부
	 * @return EQ 파라미터 배열
	 */
	@Override
	public int[] getParams( boolean shared ) {

		if( shared && saveModule != null ) {

			int[] serialEqParams = new int[PARAM_LEN+1];
			saveModule.getEqParams( serialEqParams );
			
			// Each value is shifted one slot to the right, from the end down, so none is
			// overwritten before it is moved; slot 0 is then free for the mode.
			for( int i=PARAM_LEN-1; i>=0; i-- )
				serialEqParams[i+1] = serialEqParams[i];
			serialEqParams[0] = saveModule.getEqIndex();
			
			return serialEqParams;
		}

		return params;
	}
	
	
	/**
	 * Equalizer Mode를 설정한다.
	 * @param mode Equalizer 모드
	 */
	public void setParams( int mode ) {
		
		// Setting the mode it already has does nothing, so user bands already in memory are not
		// reloaded.
		if( params[0] != mode ) {
			params[ 0 ] = mode; modifieds[0]=true;
			
			if( mode != USERSET_INDEX ) // user set 이 아닌 상태에서는 파라메터 리셋 (새로운 set에 대비해서)
				for( int i=1; i<=PARAM_LEN; i++ ) {
					params[i] = 0; modifieds[i]=false;
				}
			
			// user set 모드이면 saveModule에 저장된 파라미터를 불러온다
			if( mode == USERSET_INDEX ) {
				for( int i=1; i<=PARAM_LEN; i++ ) {
					switch( i ) {
						case 1: params[i] = saveModule.getEqParam1(); break;
						case 2: params[i] = saveModule.getEqParam2(); break;
						case 3: params[i] = saveModule.getEqParam3(); break;
						case 4: params[i] = saveModule.getEqParam4(); break;
						case 5: params[i] = saveModule.getEqParam5(); break;
						case 6: params[i] = saveModule.getEqParam6(); break;
						case 7: params[i] = saveModule.getEqParam7(); break;
						case 8: params[i] = saveModule.getEqParam8(); break;
						case 9: params[i] = saveModule.getEqParam9(); break;
					}
					modifieds[i]=true;
				}
			}
		}
	}

	
	/**
	 * Equalizer의 각 파라미터를 설정한다.
	 * 
	 * @param index 파라미터의 index
	 * @param value 파라미터 값 
	 */
	public void setParams( int index, int value ) {
		
		if( params[index] != value ) {
			params[index] = value; modifieds[index]=true;
			// Changing any band turns the mode into the user mode.
			params[0] = USERSET_INDEX; modifieds[0]=true;
		}
	}
	
	/**
	 * <pre>
	 * Equalizer의 모든 파라미터를 설정한다.
	 * <br /><br />
	 * MODE : 인덱스 0<br />
	 * 길이가 10이 아니면 무시한다.
	 * 
	 * @param params Equalizer 파라미터 모음 {모드, 파라미터 배열}
	 */
	
	@Override
	public void setParams( int[] params ) {
		
		int paramsLen = params.length;
		// Arrays of any other length are ignored without an error.
		if( paramsLen==PARAM_LEN+1 ) {
			for( int i = 0; i < paramsLen; i++ ) {
				if( this.params[i] != params[i] ) {
					this.params[i] = params[i]; modifieds[i]=true;
				}
			}
		}
	}
	
	public void saveParamValues() {
		for( int i=0; i<=PARAM_LEN; i++ )
			if( modifieds[i] ) {
				if( saveModule!= null)
					switch( i ) {
						case 0:	saveModule.setEqIndex(params[0]);	break;
						case 1:	saveModule.setEqParam1(params[1]);	break;
						case 2:	saveModule.setEqParam2(params[2]);	break;
						case 3:	saveModule.setEqParam3(params[3]);	break;
						case 4:	saveModule.setEqParam4(params[4]);	break;
						case 5:	saveModule.setEqParam5(params[5]);	break;
						case 6:	saveModule.setEqParam6(params[6]);	break;
						case 7:	saveModule.setEqParam7(params[7]);	break;
						case 8:	saveModule.setEqParam8(params[8]);	break;
						case 9:	saveModule.setEqParam9(params[9]);	break;
					}
				modifieds[i]=false;
			}
	}
	
	/**
	 * <pre>
	 * Equalizer 의 값을 Native Engine로 전달하며 shared가 true이면 설정한 값들을 {@link SaveModule}에 저장한다.
	 * 
	 * @return Process 결과
	 */
	@Override
	public int Complete( boolean shared ) {
		
		int RESULT = VOID;

		// Every slot is marked modified first, so Process always runs and, when shared is true,
		// all ten values are saved; for a preset only the mode is, since its band slots are 0 and
		// the user's saved bands must stay.
		for( int i=0; i<modifieds.length; i++ ) modifieds[i]= i==0 || params[0]==USERSET_INDEX;
		
		///////////////////////////////////
		/// Param 설정 및 값 전달//////////
		if( params[0] == USERSET_INDEX ) {
			for( int i=1; i<=PARAM_LEN; i++ )	// 하나라도 바뀌었으면 OK..
				if( modifieds[i] ) {
					RESULT = Process();
					break;
				}
		}
		else if( modifieds[0] || shared )		// 모드만 바꾸면 전부 셋되니깐
			RESULT = Process();
		
		//////////////////////////////////////
		/// 저장 작업////////////
		if( shared ) {
			for( int i=0; i<=PARAM_LEN; i++ )
				if( modifieds[i] ) {
					if( saveModule!= null)
						switch( i ) {
							case 0:	saveModule.setEqIndex(params[0]);	break;
							case 1:	saveModule.setEqParam1(params[1]);	break;
							case 2:	saveModule.setEqParam2(params[2]);	break;
							case 3:	saveModule.setEqParam3(params[3]);	break;
							case 4:	saveModule.setEqParam4(params[4]);	break;
							case 5:	saveModule.setEqParam5(params[5]);	break;
							case 6:	saveModule.setEqParam6(params[6]);	break;
							case 7:	saveModule.setEqParam7(params[7]);	break;
							case 8:	saveModule.setEqParam8(params[8]);	break;
							case 9:	saveModule.setEqParam9(params[9]);	break;
						}
					modifieds[i]=false;
				}
		}
		return RESULT;
	}

	/**
	 * Equalizer Processing
	 * <br /><br />
	 * 현재 설정된 모드와 파라미터 값들을 Native Engine로 전달한다.
	 * 
	 * @return Equalizer 설정 결과
	 */
	@Override
	public int Process() {
		
		// Unlike getParams and saveParamValues, there is no null check here, so saveModule must
		// not be null.
		saveModule.setCurrentEffectIndex( MY_EFFECT );
		
		// Band values are cast to short, so values outside the short range wrap around.
		return MavenEffect.MavenEqualizerSetParam(
				params[0],
				(short) params[1],
				(short) params[2],
				(short) params[3],
				(short) params[4],
				(short) params[5],
				(short) params[6],
				(short) params[7],
				(short) params[8],
				(short) params[9]
		);
	}

}

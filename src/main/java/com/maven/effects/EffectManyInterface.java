package com.maven.effects;

/**
 * Effects whose values are kept as an indexed int array. Complete saves to SaveModule only when
 * asked; Process only sends the values to the engine.
 */
public interface EffectManyInterface {
	
	/**
	 * Effect에서 사용되는 파라메터 값을 전달 받는다
	 * 
	 * @param comboIndex 해당 combo의 index
	 * @param useShared 저장된 값(SaveModule) 사용 여부
	 * @return comboIndex에 해당하는 파라메터값
	 */
	int getParams( int comboIndex, boolean useShared );
	
	/**
	 * Effect에서 사용되는 모든 파라메터 값을 전달 받는다
	 * <br /><br />
	 * 여러개가 전달될때는 1차원 int 배열로...
	 * 
	 * @param sharedUsed 저장된 값(SaveModule) 사용 여부
	 * @return 모든 파라메터값 배열 
	 */
	int[] getParams( boolean sharedUsed );

	/**
	 * 파라메터 배열을 설정한다.
	 * 
	 * @param params 설정하고자 하는 파라미터 배열
	 */
	void setParams( int[] params );
	
	/**
	 * 임시 컨트롤 요소(모드나 preset...)를 설정한다.
	 * 
	 */
	void setParams( int effectIndex );
	
	/**
	 * 파라메터를 설정한다.
	 * 
	 * @param comboIndex 어떤 파라메터 index를 설정 할 지
	 * @param value 설정하고자 하는값
	 */
	void setParams( int comboIndex, int value );
	
	
	
	/**
	 * 작업이 완료된 값과 작업 데이터를 반영한다
	 * useShared가 false일때는 값을 proc만 한다, 저장하지 않는다
	 * useShared가 true일때는 값을 proc하고 저장도 한다.
	 * 
	 * @param useShared 파라메터 값에 따라 저장 할지 말지 선택
	 * @return proc 결과
	 */
	int Complete( boolean useShared );
	
	/**
	 * 필터의 파라메터를 다시 셋(전달)한다.
	 * 
	 * @return processing 시 적용된 값의 결과 
	 */
	int Process();

}

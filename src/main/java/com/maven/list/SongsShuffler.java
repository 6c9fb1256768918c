package com.maven.list;

import android.util.Log;

import java.util.Random;
import java.util.Vector;

public class SongsShuffler {
	/**
	 * A mutable wrapper for a song index, so history entries can be renumbered in place when the
	 * list changes.
	 */
	protected class SongIndexer
	{
		// member
		private int index = -1;
		
		// function
		SongIndexer(int idx)
		{
			index = idx;
		}
		
		public int getIndex()
		{
			return index;
		}
		
		public void setIndex(int idx)
		{
			index = idx;
		}
	}
	
	// var
	private final boolean DEBUG = true;
	private final String TAG = "SongShuffler";
	private Object syncObj = new Object();
	private Random r = new Random(System.currentTimeMillis());
	private boolean init = true;
	
	private int mSongListSize = 0;
	private int mSongListSizeHalf = 0;
	private int mNowIndex = 0;
	private int mNotSizeChange = 0; // 사이즈 변화가 없는 경우가 있으면 
	// 랜덤으로 실행한 영역을 따로 만들어야함
	private int mNowPlayPointer = 0; // 현재 백버퍼가 있어 재생한 곡의 번호를 가리킨다. 
	// 그러나 백버퍼가 없는 맨처음 진입시나 트랙의 사이즈가 변화가 없는 경우에는 
	// 지금 번호만큼 뒤에 랜덤으로 만들어지는 번호의 위치이다. (mNotSizeChange에 관련된다)
	private Vector<SongIndexer> vPreviousIndexSaver = new Vector<SongIndexer>();
	// 위 벡터는 거의 리스트가 삭제가 되지 않고 추가만 되지만 마지막 처리 만 해주는 식으로 한다.
	
	// function
	public SongsShuffler() {
		
	}
	
	private void printAll(String TAG) 
	{
		synchronized(syncObj)
		{
			String strPrint = "SongList : ";
			
			int vLen = vPreviousIndexSaver.size();
			for(int i = 0; i < vLen; ++i)
			{
				SongIndexer s = vPreviousIndexSaver.get(i);
				strPrint = strPrint + i + "("+s.getIndex()+")";
				
				if(i != vLen-1)
				{
					strPrint = strPrint+", ";
				}
			}
		}
	}
	
	/**
	 * List 길이, 현재 index를 기반으로 셔플 리스트를 리와인드 하거나 초기화 합니다.
	 * 
	 * @param songListLen
	 *            : 셔플에 사용할 리스트 길이
	 * @param nowIndex
	 *            : 현재의 인덱스
	 */
	public void initAndRefresh(int songListLen, int nowIndex) {
		synchronized(syncObj)
		{
			// Resets the history to just the current song; init makes the first next call return
			// the entry at the pointer itself instead of the one after it.
			init = true;
			mSongListSize = songListLen;
			mSongListSizeHalf = mSongListSize/2;
			mNowIndex = nowIndex;
			mNotSizeChange = 0;
			vPreviousIndexSaver.clear();
			vPreviousIndexSaver.add(new SongIndexer(nowIndex));
			mNowPlayPointer = 0;
			
			printAll("");
		}
	}
	
	/**
	 * 리스트의 길이, 리스트에 추가가 된 만큼만 카운트 해주면 알아서 처리한다.
	 * 
	 * @param listLen
	 *            : 이전의 리스트에 덧붙일 길이
	 */
	public void addList(int listLen) {
		synchronized(syncObj)
		{
			mSongListSize += listLen;
			mSongListSizeHalf = mSongListSize/2;
		}
	}
	
	/**
	 * Marks songs that must not be picked at random: with callByNextFunc it marks the up to
	 * half-list of entries ending at the pointer, otherwise the half-list starting at it. For size
	 * 10 and pointer 7 going forward, entries 3..7 are marked. Returns the history length.
	 */
	private int getApplySaveZone(boolean[] saveZone, boolean callByNextFunc, int nowPointer)
	{
		synchronized(syncObj)
		{
			int saverLen = vPreviousIndexSaver.size();
			
			// callByNextFunc가 true이면 nowPointer까지의 이전 구간(최대 절반 크기)을,
			// 아니면 nowPointer부터 뒤 구간(최대 절반 크기)을 saveZone에 표시한다.
			
			if(saverLen > 0) // 방어 막
			{
				int startScope = 0;
				int endScope = 0;
				
				if(callByNextFunc)
				{	
					// 무조건 현재 플레이 포인터는 넣는다. (나중에 조정되더라도 맨 끝 값이므로 자연히 선언이 사라질 테니까)
					if(saverLen > mSongListSizeHalf) // 새로 추가해서 늘어나는 경우라면 
					{
						startScope = nowPointer-mSongListSizeHalf+1;
						if(startScope < 0)
						{
							startScope = 0;
						}
					}
                    else
                    {
                        startScope = 0;
                    }
					
					endScope = nowPointer;
				}
				else
				{
					startScope = nowPointer; // 이녀석은 지금 실행하려는 값을 보장해야한다.
					endScope = nowPointer+mSongListSizeHalf-1;
					
					if(endScope >= saverLen)
					{
						endScope = saverLen-1;
					}
				}

				for(int i = startScope; i <= endScope; ++i)
				{
					SongIndexer si = vPreviousIndexSaver.get(i);
					int siIdx = si.getIndex();
					
					if(siIdx >= 0)
					{
						saveZone[siIdx] = true;
					}
					else
					{
						Log.e(TAG,"saveZone Error " + siIdx);
					}
				}
			}
			
			return saverLen;
		}
	}
	
	public int getNowSongIndex()
	{
		synchronized(syncObj)
		{
			if(mNowIndex < 0)
			{
				Log.e(TAG,"Error getNowSongIndex() Error : mNowIndex("+mNowIndex+") < 0");
				mNowIndex = 0;
			}
			
			return mNowIndex;
		}
	}
	
	public int getOrMakeNextSongIndex()
	{
		synchronized(syncObj)
		{
			int retIndex = -1;

			boolean[] saveZone = new boolean[mSongListSize];
			for(int j = 0; j < mSongListSize; ++j) saveZone[j] = false;
			
			int saverLen = getApplySaveZone(saveZone,true, mNowPlayPointer);
			if((saverLen -1) > mNowPlayPointer)
			{
				// A "next" entry already exists (after going back), so it is replayed instead of
				// drawing a new one.
				retIndex = vPreviousIndexSaver.get(mNowPlayPointer + (init?0:1)).getIndex();
			}
			else
			{
				// Draws until the song falls outside the marked zone; this loops forever if every
				// index is marked, for example with a list size of 1.
				while(true)
				{
					retIndex = r.nextInt(mSongListSize);
					
					if(saveZone[retIndex] == false)
					{
						break;
					}
				}
				
				vPreviousIndexSaver.add(new SongIndexer(retIndex));
			}
			
			return retIndex;
		}
	}
	
	public int getOrMakePreSongIndex()
	{
		synchronized(syncObj)
		{
			int retIndex = -1;
			
			boolean[] saveZone = new boolean[mSongListSize];
			for(int i = 0; i < mSongListSize; ++i) saveZone[i] = false;
			
			getApplySaveZone(saveZone,false, mNowPlayPointer);
			
			// At the front of the history a new random earlier song is inserted at 0, and
			// mNotSizeChange counts such insertions.
			if(mNowPlayPointer <= 0)
			{
				mNotSizeChange++;
				while(true)
				{
					retIndex = r.nextInt(mSongListSize);
					
					if(saveZone[retIndex] == false)
					{
						break;
					}
				}
				
				vPreviousIndexSaver.add(0,new SongIndexer(retIndex));
			}
			else
			{
				retIndex = vPreviousIndexSaver.get(mNowPlayPointer-1).getIndex();
			}
			
			
			return retIndex;
		}
	}
	
	/**
	 * 다음 곡에 대한 인덱스를 반환합니다.
	 * 
	 * @return 다음 곡의 인덱스
	 */
	public int getNextSongIndex() {
		synchronized(syncObj)
		{
			int retIndex = getOrMakeNextSongIndex();
			
			++mNowPlayPointer;
			
			if(mNotSizeChange != 0)
			{
				// While entries added at the front exist, the history is trimmed from the front to
				// about half the list plus those entries.
				if(mNowPlayPointer > mSongListSizeHalf+mNotSizeChange)
				{
					vPreviousIndexSaver.remove(0);
					
					--mNotSizeChange;
					--mNowPlayPointer;
				}
			}
			else
			{
				// Otherwise the history is capped at the list size, dropping the oldest entries
				// and moving the pointer back to match.
				int vMinusSaverLen = vPreviousIndexSaver.size()-mSongListSize;
				if(vMinusSaverLen > 0)
				{
					for(int i = 0; i < vMinusSaverLen; ++i)
					{
						vPreviousIndexSaver.remove(0);
					}
					mNowPlayPointer -= vMinusSaverLen;
				}
			}
			
			if(init) init=false;
			
			mNowIndex = retIndex;
			
			printAll("");
			
			return retIndex;
		}
	}
	
	/**
	 * 이전 곡에 대한 인덱스를 반환합니다.
	 * 
	 * @return 지난 곡의 인덱스
	 */
	public int getPreSongIndex() {
		synchronized(syncObj)
		{
			int retIndex = getOrMakePreSongIndex();
			
			if(mNowPlayPointer > 0)
			{
				mNowPlayPointer--;
			}
			
			if(init) init=false;
			
			mNowIndex = retIndex;
			
			printAll("");
			
			return retIndex;
		}
	}
	
	/**
	 * 두 개의 인덱스를 바꾸고 인덱스 containor들에 반영해줍니다.
	 * 
	 * @param aIndex 첫번째 인덱스 이 인덱스가 b로 간다.
	 * @param bIndex 두번째 인덱스
	 */
	public void songIndexChange(int aIndex, int bIndex) 
	{
		synchronized(syncObj)
		{
			boolean patched = false;
			// Out-of-range positions are clamped into 0..size-1 before renumbering.
			if(aIndex < 0)
			{
				aIndex = 0;
				patched = true;
			}
			else if(aIndex >= mSongListSize)
			{
				aIndex = mSongListSize-1;
				patched = true;
			}
			
			if(bIndex < 0)
			{
				bIndex = 0;
				patched = true;
			}
			else if(bIndex >= mSongListSize)
			{
				bIndex=mSongListSize-1;
				patched =true;
			}
			
			printAll("songIndexChange a:"+aIndex+",b:"+bIndex+",patched:"+patched);
			
			// 계산해서 구간 나눠서 처리
			boolean reverse = true;
			if(aIndex <= bIndex) // 앞으로 가는 경우 (앞에꺼가 fromIndex이고 뒤에꺼가 toIndex) 그러므로 중간의 애들은 index가 하나 씩 뒤로 가므로 -1해줌
			{
				reverse = false;
			}
			else
			{
				reverse = true;
			}
			
			// Mirrors a list move: the moved song takes bIndex and the songs between shift one
			// place toward the gap. Moving 2 to 5 turns 3,4,5 into 2,3,4.
			for(SongIndexer si : vPreviousIndexSaver)
			{
				int targetIndex = si.getIndex();
				if(reverse == false) // 앞으로 가는 경우
				{
					if(aIndex == targetIndex)
					{
						targetIndex = bIndex;
					}
					else if(aIndex < targetIndex && targetIndex <= bIndex)
					{
						targetIndex -= 1;
					}
				}
				else // 뒤로 가는 경우
				{
					if(aIndex == targetIndex)
					{
						targetIndex = bIndex;
					}
					else if(bIndex <= targetIndex && targetIndex < aIndex)
					{
						targetIndex += 1;
					}
				}
				
				si.setIndex(targetIndex);
			}
			
			int NowCase = -1;
			if(reverse == false) // 앞으로 가는 경우
			{
				if(aIndex == mNowIndex)
				{
					mNowIndex = bIndex;
					NowCase =1;
				}
				else if(aIndex < mNowIndex && mNowIndex <= bIndex)
				{
					--mNowIndex;
					NowCase =2;
				}
			}
			else // 뒤로 가는 경우
			{
				if(aIndex == mNowIndex)
				{
					mNowIndex = bIndex;
					NowCase = 3;
				}
				else if(bIndex <= mNowIndex && mNowIndex < aIndex)
				{
					++mNowIndex;
					NowCase = 4;
				}
			}

			printAll("songIndexChange Result reverse:"+reverse+",nowCase:"+NowCase);
		}
	}
	
	/**
	 * 음악이 삭제 시 해당 인덱스 값을 삭제하는 함수
	 * 
	 * @param index : 삭제되는 인덱스
	 */
	public void deleteSongIndices(int index) 
	{
		synchronized(syncObj)
		{
			// A single index is handled as the range first..end, so the else branch cannot be
			// reached.
			int firstIdx = index;
			int endIdx = index;
			
			if(firstIdx <= endIdx)
			{
				printAll("deleteSongIndices firstIdx:"+firstIdx+",endIdx:"+endIdx);
				
				int delLen = endIdx-firstIdx+1;
				int vPreLen = vPreviousIndexSaver.size();
				// Walks backward so remove(i) does not shift entries not yet visited; each
				// matching entry at or before the pointer also moves the pointer back.
				mSongListSize -= delLen;
				mSongListSizeHalf = mSongListSize/2;
				for(int i = vPreLen-1; i >= 0; --i)
				{
					SongIndexer si = vPreviousIndexSaver.get(i);
					int siIdx = si.getIndex();
					
					if(siIdx > endIdx)
					{
						si.setIndex(siIdx - delLen);
					}
					else if(firstIdx <= siIdx && siIdx <= endIdx)
					{
						if(i <= mNowPlayPointer)
						{
							--mNowPlayPointer;
						}
						--mNotSizeChange;
						
						vPreviousIndexSaver.remove(i);
					}
					
					if(mNowPlayPointer < 0)
					{
						mNowPlayPointer = 0;
					}
					
					if(mNotSizeChange < 0)
					{
						mNotSizeChange = 0;
					}
				}
				
				printAll("deleteSongIndices Result1 mNowPlayPointer:"+mNowPlayPointer+",mNowIndex:"+mNowIndex);
				
				// 지금 index가 바뀌었을 수도 있으므로 무조건 다시 확립하도록 함
				if(vPreviousIndexSaver.size() > 0)
				{
					// The pointer stays within the history: it only moves back for removed entries
					// at or before it, and is clamped to at least 0.
					mNowIndex = vPreviousIndexSaver.get(mNowPlayPointer).getIndex();
				}
				else
				{
					mNowIndex = 0;
				}
				
				printAll("deleteSongIndices Result2 mNowPlayPointer:"+mNowPlayPointer+",mNowIndex:"+mNowIndex);
			}
			else
			{
				Log.e(TAG,"deleteSongIndices error firstIdx>endIdx ("+firstIdx+","+endIdx+")");
			}
		}
	}
}

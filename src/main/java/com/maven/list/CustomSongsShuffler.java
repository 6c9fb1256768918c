package com.maven.list;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * 전곡 셔플을 위한 클래스입니다.
 */
public class CustomSongsShuffler {
    /**
     * Capacity of mRecentlyList; nothing in the class reads that list.
     */
    private static final int RECENTLY_MAX_SIZE = 5;

    /** Shuffled playback order */
    private ArrayList<Integer> mPlayList;
    private ArrayList<Integer> mRecentlyList;

    /** Position in mPlayList of the next song to play */
    private int mShuffleIdx;

    private Random r = new Random();

    public CustomSongsShuffler() {
        this.mPlayList = new ArrayList<Integer>();

        this.mRecentlyList = new ArrayList<Integer>(RECENTLY_MAX_SIZE);
    }

    /**
     * List 길이, 현재 index를 기반으로 셔플 리스트를 초기화 합니다.
     * 
     * @param songListLen
     *            : 셔플에 사용할 리스트 길이
     * @param nowIndex
     *            : 현재의 인덱스
     * @param isBeforeListSame
     *            : 사용되지 않음
     */
    public synchronized void initAndRefresh(int songListLen, int nowIndex, boolean isBeforeListSame) {
        // isBeforeListSame is ignored; every call rebuilds the whole shuffle.
        processShuffle(songListLen, nowIndex);
    }

    /**
     * 리스트를 초기화 상태로 만들기 위한 작업들을 담습니다.
     * 
     * @param songListLen
     *            : 리스트 길이
     * @param nowIndex
     *            : 현재 index
     * @return 셔플 리스트의 첫 index
     */
    private synchronized int processShuffle(int songListLen, int nowIndex) {
        // 리스트 초기화
        mPlayList.clear();

        for (int i = 0; i < songListLen; ++i)
            mPlayList.add(i);
        
        // The current song is moved to the end so it plays only after every other song. For length
        // 4 and nowIndex 2 a result could be [3,0,1,2].
        Collections.shuffle(mPlayList);

        // Bring the current song to the last position
        mPlayList.remove(new Integer(nowIndex)); // object (not index)

        // Add the current song to the last (to be able to play a whole song
        // again)
        mPlayList.add(nowIndex);

        // Set the index for the “next” song to be played
        mShuffleIdx = 0;

        // Throws if songListLen is 0, since the list is empty.
        return mPlayList.get(mShuffleIdx);
    }

    /**
     * 현재 index를 리스트의 맨 뒤로 옮기고 처음부터 다시 재생합니다.
     * 
     * @param nowIndex
     *            : 리스트에서 삭제하고 다시 삽입할 현재 index
     */
    public synchronized void setNowIndexToLast(int nowIndex) {
        // Bring the current song to the last position
        mPlayList.remove(new Integer(nowIndex)); // object (not index)

        // Add the current song to the last (to be able to play a whole song
        // again)
        mPlayList.add(nowIndex);

        // Set the index for the “next” song to be played
        mShuffleIdx = 0;
    }

    /**
     * 리스트의 길이, 리스트에 추가된 만큼 셔플 리스트에 무작위로 추가합니다.
     * 
     * @param listLen
     *            : 이전의 리스트에 덧붙일 길이
     */
    public synchronized void addList(int listLen) {
        int beforeLen = mPlayList.size();
        for (int i = 0; i < listLen; i++) {
            int newIdx = beforeLen + i;
            // Inserts each new index at a random spot from mShuffleIdx to the end, so added songs
            // come up only among the songs not yet played.
            int n = mPlayList.size() - mShuffleIdx + 1;
            int insertIdx = r.nextInt(n) + mShuffleIdx;
            mPlayList.add(insertIdx, newIdx);
        }
    }

    /**
     * 현재 셔플 리스트를 출력합니다.
     */
    private void printPlayList() {
        int test = 0;
        for (int i : mPlayList) {
            Log.d("shuffle", test++ + "번 =" + i);
        }

        Log.d("shuffle", "사이즈" + mPlayList.size());
    }

    /**
     * 다음 곡에 대한 인덱스를 반환합니다.
     * 
     * @return 다음 곡의 인덱스
     */
    public int getNextSongIndex() {
        int idx;
        if (mShuffleIdx < mPlayList.size()) {
            idx = mPlayList.get(mShuffleIdx);
        } else {
            // Once the pass is over, reshuffles with the last song played placed last, so it does
            // not repeat at once.
            idx = processShuffle(mPlayList.size(), mPlayList.get(mPlayList.size() - 1));
        }

        ++mShuffleIdx;

        return idx;
    }

    /**
     * 음악리스트 순서 변경 시 위치와 관련된값을 바꿔주는 함수
     * 
     * @param fromIndex
     *            : 옮기는 index
     * @param toIndex
     *            : 옮겨진 index
     * @param nowPlayingIndex
     *            : 현재 재생중인 index
     */
    public void songIndexChange(int fromIndex, int toIndex, int nowPlayingIndex) {
        if (fromIndex == toIndex)
            return;

        // Any real move resets the order and restarts from position 0, with the playing song last.
        setNowIndexToLast(nowPlayingIndex);
    }

    /**
     * 음악이 삭제 시 해당 인덱스 값을 삭제하는 함수
     * 
     * @param index
     *            : 삭제되는 인덱스
     */
    public synchronized void deleteSongIndices(int index) {
        mPlayList.remove(new Integer(index));

        // Rebuilds with 0 as the current song, but the remaining values are not shifted down, so
        // indices above the deleted one keep their old numbers.
        processShuffle(mPlayList.size(), 0);
    }


}

/*
 * Wraps an ArrayList of Long so that every read and write holds the list's own monitor. This lets
 * several threads share one list of values.
 */
package com.maven.etc;

import java.util.ArrayList;
import java.util.List;

public class ListController {
	
	/**
	 * Returns true only if comparetarget holds equal values in the same order, because List.equals
	 * compares element by element.
	 */
	public boolean isSameList(List<Long> comparetarget){
		synchronized(mList){
			return mList.equals(comparetarget);
		}
	}
	
	public void clear(){
		synchronized(mList){
			mList.clear();
		}
	}
	
	public int size(){
		synchronized(mList){
			return mList.size();
		}
	}
	
	public long get(int index){
		synchronized(mList){
			return mList.get(index);
		}
	}
	
	/**
	 * arrays must have at least size() slots. Values are copied in list order, and any extra slots
	 * are left untouched.
	 */
	public void getArrays(long[] arrays){
		synchronized(mList){
			int i=0;
			for(long outputValue : mList){
				arrays[i++] = outputValue;
			}
		}
	}
	
	public void add(long value){
		synchronized(mList){
			mList.add(value);
		}
	}
	
	public void addArrays(long[] arrays){
		synchronized(mList){
			for(long inputValue : arrays){
				mList.add(inputValue);
			}
		}
	}
	
	public void set(int index, long value){
		synchronized(mList){
			mList.set(index, value);
		}
	}
	
	public void remove(int index){
		synchronized(mList){
			mList.remove(index);
		}
	}
	
	/**
	 * Linear scan over the unboxed values, so each call costs time proportional to the list size.
	 */
	public boolean find(long target){
		synchronized(mList){
			for(long value : mList){
				if(value==target){
					return true;
				}
			}
			return false;
		}
	}
	
	private ArrayList<Long> mList;
	public ListController(){
		mList = new ArrayList<Long>();
	}
}

/*
 * Checks that SongsShuffler updates its draw pool and its position when a song is deleted.
 */
package com.maven.list;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongsShufflerTest {
	@Test
	public void deletingASongShrinksTheListOnce() {
		SongsShuffler shuffler = new SongsShuffler();
		// Song 2 of 3 is not in the history; after it is deleted only song 1 is left to draw.
		for (int i = 0; i < 30; i++) {
			// Thirty rounds, since the draw is random and one lucky draw would prove little.
			shuffler.initAndRefresh(3, 0);
			shuffler.deleteSongIndices(2);
			assertEquals(1, shuffler.getNextSongIndex());
		}
	}

	@Test
	public void deletingASongAheadOfThePointerKeepsTheCurrentSong() {
		SongsShuffler shuffler = new SongsShuffler();
		shuffler.initAndRefresh(4, 0);
		int second = shuffler.getNextSongIndex();
		int third = shuffler.getNextSongIndex();
		assertEquals(second, shuffler.getPreSongIndex());
		shuffler.deleteSongIndices(third);
		// Indices above the deleted song shift down by one. For example, second 3 and third 1
		// leave the current song at 2.
		assertEquals(second > third ? second - 1 : second, shuffler.getNowSongIndex());
	}
}

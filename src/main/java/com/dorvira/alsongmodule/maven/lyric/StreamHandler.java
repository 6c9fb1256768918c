/*
 * Downloads the start of an audio stream from a URL into a cache file and finds the byte offset
 * where a sample of up to MD5_SIZE bytes begins. findOffsetFromURL opens the connection and asks
 * GetLyric for the format. For MP3 it reads 2048-byte chunks while a step machine skips an ID3 tag
 * and zero padding, then looks for two MPEG frame headers one frame length apart. The static
 * helpers decode the ID3 tag size and the frame length, and for FLAC the offset is simply 0. Each
 * chunk read is also written to the cache file, and stop() sets a flag that the MP3 loop polls.
 */
package com.dorvira.alsongmodule.maven.lyric;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * * This class check code of URL streaming.
 * 
 */


public class StreamHandler {
	/**
	 * MAX_SEEK_COUNT limits how many chunks step 3 may read without confirming a frame. MD5_SIZE
	 * is how many bytes are fetched past the start offset. MP3_HEADER_PREFIX is both the 10-byte
	 * overlap carried between chunks and the ID3 header length added to the tag size.
	 */
	private static final int MAX_SEEK_COUNT = 5;
	private static final int FRAG_SIZE = 1024;
	private static final int MD5_SIZE = 163840;
	private static final int MP3_HEADER_PREFIX = 10;

	/**
	 * When the MP3 scan sees this set, before or after a chunk read, it throws
	 * StopRequestedException and the method returns -1.
	 */
	private boolean wantStop = false;

	/**
	 * Copied from the debugMode argument at the start of each findOffsetFromURL call and read by
	 * tryPrintLog.
	 */
	private boolean isDebugMode = false;

	/**
	 * Only sets the flag; a running MP3 scan notices it at its next check.
	 */
	public void stop() {
		this.wantStop = true;
	}

	/**
	 * this method find offset from url
	 * 
	 * @param strAddress
	 * @param temp_cache_file
	 * @return offset
	 */
	public int findOffsetFromURL(String strAddress, File temp_cache_file, int connectTimeout, boolean debugMode) {

		// Returns -1 on a null or malformed address, an I/O failure while opening or detecting the
		// format, a format other than MP3 or FLAC, a stop request, a short stream, a FLAC read
		// error or an unconfirmed MP3 scan. Otherwise it returns the first confirmed MPEG frame's
		// stream position, or 0 for FLAC.
		isDebugMode = debugMode;
		int offset = -1;
		if (strAddress == null) {
			tryPrintLog("Address is null.");
			return offset;
		}

		URL url = null;
		try {
			url = new URL(strAddress);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			tryPrintLog("Url is malformed.");
			return offset;
		}
		offset = 0;
		// Removed so the cache file holds only bytes read by this call.
		if (temp_cache_file.exists()) {
			temp_cache_file.delete();
		}
		byte buf[] = new byte[FRAG_SIZE * 2];
		GetLyric.FileFormat fileType = GetLyric.FileFormat.Unknown;
		InputStream remotefile = null;
		FileOutputStream lyricFile = null;
		try {
			URLConnection urlCon = url.openConnection();
			urlCon.setConnectTimeout(connectTimeout);
			remotefile = new BufferedInputStream(urlCon.getInputStream());

			// Opened after the connection, so if opening either fails, whatever was already opened
			// is closed in the catch below.
			lyricFile = new FileOutputStream(temp_cache_file);
			fileType = GetLyric.getFileFormat(remotefile);
		} catch (IOException e) {
			// What was opened before the failure is closed.
			try {
				if (remotefile != null)
					remotefile.close();
				if (lyricFile != null)
					lyricFile.close();
			} catch (IOException e1) {
			}
			offset = -1;
			return offset;
		}
		try {
			if (fileType == GetLyric.FileFormat.MP3) {

				// download_size counts chunks read in step 3 and is reset on each step change;
				// detect_count counts candidate frame headers that were not confirmed.
				int download_size = 0;
				int step = 0;
				int detect_count = 0;
				// the last MP3_HEADER_PREFIX bytes of a chunk are carried over to the start of the next one
				int incr_length = buf.length - MP3_HEADER_PREFIX;
				// -------------------------------------------------------
				// # step
				// -------------------------------------------------------
				// 0. find the ID3 tag
				// 1. skip the rest of an ID3 tag spanning several chunks
				// 2. skip zero padding bytes
				// 3. find mpeg frames
				// 4. frame verified, download up to MD5_SIZE bytes from it
				// 5. stop
				// ------------------------------------------------------

				int offset1 = 0;
				// end_offset is the latest candidate frame's stream position and becomes the
				// result. frame_exam_accum is where the next frame must start to confirm it, and
				// stays -1 until the first candidate.
				int end_offset = -1;
				int frame_exam_accum = -1;
				try {
					int read_len = 0;
					// Fills buf[0..9] first; read may return fewer bytes, so it loops until 10
					// bytes or end of stream.
					while (read_len != MP3_HEADER_PREFIX) {
						int read = remotefile.read(buf, read_len, MP3_HEADER_PREFIX - read_len);
						if (read > 0) {
							lyricFile.write(buf, read_len, read);
							read_len += read;
						} else {
							break;
						}
					}

					if (read_len != MP3_HEADER_PREFIX) {
						buf = null;
						throw new StopRequestedException("not enough length");
					}

					tryPrintLog("Start getting files.");
					// Each pass fills buf[10..2047], so with the 10 carried bytes buf[k] is stream
					// byte offset + k. offset grows by incr_length (2038) per chunk, and offset1
					// is the index where scanning resumes.
					while (true) {
						// The loop ends after six unconfirmed candidates, on step 5, or after more
						// than MAX_SEEK_COUNT chunks in step 3; the check after the loop decides
						// success.
						if (detect_count >= 6) {
							break;
						}

						if (step == 5) {
							break;
						}

						if (download_size > MAX_SEEK_COUNT) {
							break;
						}

						if (this.wantStop) {
							buf = null;
							throw new StopRequestedException("stop requested");
						}

						read_len = MP3_HEADER_PREFIX;

						while (read_len != buf.length) {
							int read = remotefile.read(buf, read_len, buf.length - read_len);
							if (read > 0) {
								lyricFile.write(buf, read_len, read);
								read_len += read;
							} else {
								break;
							}
						}

						// A chunk cut short by end of stream aborts the scan, and the catch below
						// returns -1.
						if (read_len != buf.length) {
							buf = null;
							throw new StopRequestedException("not enough length");
						}

						if (this.wantStop) {
							buf = null;
							throw new StopRequestedException("stop requested");
						}

						if (step == 3) {
							download_size++;
						}

						// An offset1 past the scanned area means the target lies in a later chunk.
						// For example, offset1 5000 drops to 2962 after this chunk and to 924
						// after the next, so scanning resumes at index 924 of the third.
						if (incr_length <= offset1) {
							offset += incr_length;
							offset1 -= incr_length;
						} else {
							int i;
							switch (step) {
							case 0:
								tryPrintLog("Streaming download step 0.");
								// Only the chunk that is current in step 0 is searched for a tag;
								// a match whose header fails validation is passed over.
								for (i = offset1; i < incr_length; i++) {
									if (buf[i] == 'I' && buf[i + 1] == 'D' && buf[i + 2] == '3') {
										int headerSize = GetMP3HeaderLength(buf, i);

										if (headerSize != -1) {
											headerSize += MP3_HEADER_PREFIX;
											// The tag ends at index i + size + 10. With i 0 and
											// size 257 that is 267, below 2038, so padding is
											// skipped from index 267 here. A size of 4990 gives
											// 5000, so offset1 becomes 2962 relative to the next
											// chunk and step 1 waits.
											if (headerSize < buf.length - MP3_HEADER_PREFIX - i) {
												offset1 = i + headerSize;
												step = 2;
												download_size = 0;
												break;
											} else {
												offset += incr_length;
												offset1 = headerSize - (incr_length - i);
												step = 1;
												download_size = 0;
												break;
											}
										}
									}
								}
								// With no usable tag, step 2 starts at index 0 of this chunk,
								// falling through case 1, whose check is then false.
								if (i == incr_length) {
									offset = 0;
									offset1 = 0;
									step = 2;
									download_size = 0;
								}
								if (step == 1) {
									break;
								}
							case 1:
								tryPrintLog("Streaming download step 1.");
								// Reached once offset1 lies inside the current chunk; it then
								// falls into step 2 at that index.
								if (step == 1) {
									step = 2;
									download_size = 0;
								}
							case 2:
								// skip zero bytes until the first non-zero byte
								tryPrintLog("Streaming download step 2.");
								// If everything from offset1 to the end of the chunk is zero, the
								// scan moves to the next chunk with offset1 0. The first non-zero
								// byte starts step 3 in the same pass.
								for (i = offset1; i < incr_length; i++) {
									if (buf[i] != 0) {
										break;
									}
								}

								if (i == incr_length) {
									offset += incr_length;
									offset1 = 0;
									break;
								}
								offset1 = i;

								step = 3;
								download_size = 0;
							case 3:
								tryPrintLog("Streaming download step 3.");

								// i stops at incr_length - 1, so buf[i + 3] stays in the buffer;
								// headers starting later are checked next pass after the
								// carry-over.
								for (i = offset1; i < incr_length; i += 1) {
									// Builds a big-endian 32-bit word; the masks drop the sign
									// extension of Java's signed bytes.
									int head = (buf[i] << 24) & 0xFF000000;
									head |= (buf[i + 1] << 16) & 0x00FF0000;
									head |= (buf[i + 2] << 8) & 0x0000FF00;
									head |= buf[i + 3] & 0x000000FF;

									// Check Frame Sync
									if (((head >> 21) & 2047) == 2047) {
										// Check Current Version
										if (((head >> 19) & 3) != 1) {
											// Check Current Layer
											if (((head >> 17) & 3) != 0) {
												// Check Bitrate Code
												if (((head >> 12) & 0xF) != 0 && ((head >> 12) & 0xF) != 15) {
													// Check Frequence Code
													if (((head >> 10) & 3) != 3) {
														// Check Emphasis Method, does not reserved
														if ((head & 3) != 2) {
															// Reached only when the 11 sync bits are set and the
															// version, layer, sampling-rate and emphasis codes
															// are not reserved, with a bitrate index that is
															// neither free nor invalid.
															tryPrintLog("Streaming step 3 : " + (offset + i));

															// 이미 찾았던 offset 위치와 같으면 성공
															if (offset + i == frame_exam_accum) {
																// The candidate is confirmed. offset1 is set so the
																// skip branch keeps reading chunks until about
																// MD5_SIZE bytes past end_offset; then step 4 moves
																// to step 5.
																offset += i;
																offset1 = (MD5_SIZE + end_offset) - offset;
																step = 4;
																download_size = 0;
																break;
															}
															// 다를 경우 다시 for 문으로

															// 첫 mpeg frame 위치 설정.
															else {
																// A first or unconfirmed candidate becomes
																// end_offset and predicts the next frame one frame
																// length on, e.g. 417 bytes.
																detect_count++;
																end_offset = offset + i;
																int frame_size = GetMPEGFrameLength(head);
																// 동일한 길이인가 확인용.
																frame_exam_accum = end_offset + frame_size;

																// 걸친 경우.
																if (frame_size >= incr_length - i) {
																	// A frame ending past this chunk continues in the
																	// next: i 1800 and length 417 give offset1 179, the
																	// same stream byte as index 2217 here.
																	offset += incr_length;
																	offset1 = frame_size - (incr_length - i);
																	break;
																}
																// 걸치지 않은 경우
																else {
																	// With i set to i + frame_size - 1, the loop
																	// increment lands exactly on the predicted header,
																	// so it is checked first.
																	offset1 = i + frame_size;
																	i += frame_size - 1;
																}

															}
														}
													}
												}
											}
										}
									}
								}

								// No confirmation in this chunk, so scanning continues from index
								// 0 of the next.
								if (i == incr_length) {
									offset += incr_length;
									offset1 = 0;
								}

								break;
							case 4:
								tryPrintLog("Streaming download step 4.");
								step = 5;
							case 5:
								tryPrintLog("Streaming download step 5.");
								break;
							}
						}
						// Carries buf[2038..2047] to buf[0..9]; without this, a tag or frame
						// header starting in a chunk's last bytes would be seen only in part.
						for (int j = 0; j < MP3_HEADER_PREFIX; j++) {
							buf[j] = buf[incr_length + j];
						}

					}

					// Step 5 reached within both limits means success; the result is the first
					// confirmed frame's position.
					if (detect_count < 6 && step == 5 && download_size <= MAX_SEEK_COUNT) {
						offset = end_offset;
					} else {
						offset = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					offset = -1;
				}
			} else {
				// FLAC samples start at byte 0; other non-MP3 formats fail without reading
				// further.
				if (fileType == GetLyric.FileFormat.FLAC) {
					offset = 0;
				} else {
					offset = -1;
				}
				if (offset >= 0) {
					// Copies up to offset + MD5_SIZE bytes in buffer-sized pieces; an early end of
					// stream still returns 0.
					int total = offset + MD5_SIZE;
					while (total > 0) {
						try {
							int read = remotefile.read(buf, 0, buf.length < total ? buf.length : total);
							if (read > 0) {
								total -= read;
								lyricFile.write(buf, 0, read);
							} else {
								break;
							}
						} catch (IOException e) {
							offset = -1;
							break;
						}
					}
				}
			}
		} finally {
			// Both streams are non-null here, because the catch above returns when opening or
			// format detection fails.
			try {
				lyricFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				remotefile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return offset;
	}

	/**
	 * this method prints the log in debug mode.
	 * 
	 * @param log
	 */
	private void tryPrintLog(String log) {
		if (isDebugMode) {
			Log.v("LYRICMODULE", log);
		}

	}

	/**
	 * this method is giving length from MP3Header.
	 * 
	 * @param MP3Header
	 * @return
	 */
	private static int GetMP3HeaderLength(byte MP3Header[], int off) {
		// Reads 10 bytes from off: the ID3 signature, two version bytes, a flags byte whose low
		// nibble must be zero, and four size bytes; -1 means no valid header.
		int length = -1;
		if (MP3Header[off] != 'I' || MP3Header[off + 1] != 'D' || MP3Header[off + 2] != '3' || MP3Header[off + 3] == 255
				|| MP3Header[off + 4] == 255 || (MP3Header[off + 5] & 0xf) != 0) {
			return length;
		}

		length = 0;
		// Each size byte holds 7 bits: bytes 0, 0, 2, 1 give 2*128 + 1 = 257. The 10-byte header
		// is not included; the caller adds it.
		for (int i = 0; i < 4; i++) {
			length *= 128;
			length += MP3Header[off + 6 + i];
		}

		// The footer flag adds another 10 bytes.
		if ((MP3Header[off + 5] & 0x10) != 0) {
			length += 10;
		}

		return length;
	}

	/**
	 * this method is giving length from MPEGHEader
	 * 
	 * @param MPEGHeader
	 * @return
	 */
	private static int GetMPEGFrameLength(int MPEGHeader) {
		int FrameLength = 0;
		int nHeaderFreq = GetFrequency(MPEGHeader);

		// Layer bits 3 use 4-byte slots and coefficient 12, others 1 and 144; the padding bit adds
		// one slot.
		int nLayerNum = ((MPEGHeader >> 17) & 3) == 3 ? 4 : 1;
		int nFrameCoeffcient = ((MPEGHeader >> 17) & 3) == 3 ? 12 : 144;

		if (nHeaderFreq > 0) {
			// Example: version bits 3, layer bits 1, bitrate code 9, frequency code 0, no padding
			// gives 144 * (128 * 1000 / 44100), truncated to 417.
			FrameLength = (int) (nLayerNum * nFrameCoeffcient * (GetBitrate(MPEGHeader) * 1000.0 / nHeaderFreq))
					+ ((MPEGHeader >> 9) & 1) * nLayerNum;
			// Any version code other than 3 halves the length.
			if (GetVersion(MPEGHeader) != 0x0A) { // Version2
				FrameLength /= 2;
			}
		}

		return FrameLength;
	}

	/**
	 * this method is giving bitrate from startingVal.
	 * 
	 * @param startingVal
	 * @return bitrate
	 */
	private static int GetBitrate(int startingVal) {

		// Indexed by the 4-bit bitrate code; entries 0 and 15 stay 0, and step 3 rejects those
		// codes before this is called.
		int Bitrate_MPEG1_Layer3[] = new int[16];
		Bitrate_MPEG1_Layer3[1] = 32;
		Bitrate_MPEG1_Layer3[2] = 48;
		Bitrate_MPEG1_Layer3[3] = 56;
		Bitrate_MPEG1_Layer3[4] = 64;
		Bitrate_MPEG1_Layer3[5] = 80;
		Bitrate_MPEG1_Layer3[6] = 96;
		Bitrate_MPEG1_Layer3[7] = 112;
		Bitrate_MPEG1_Layer3[8] = 128;
		Bitrate_MPEG1_Layer3[9] = 144;
		Bitrate_MPEG1_Layer3[10] = 160;
		Bitrate_MPEG1_Layer3[11] = 176;
		Bitrate_MPEG1_Layer3[12] = 192;
		Bitrate_MPEG1_Layer3[13] = 224;
		Bitrate_MPEG1_Layer3[14] = 256;

		int Bitrate_MPEG1_Layer2[] = new int[16];
		Bitrate_MPEG1_Layer2[1] = 8;
		Bitrate_MPEG1_Layer2[2] = 16;
		Bitrate_MPEG1_Layer2[3] = 24;
		Bitrate_MPEG1_Layer2[4] = 32;
		Bitrate_MPEG1_Layer2[5] = 40;
		Bitrate_MPEG1_Layer2[6] = 48;
		Bitrate_MPEG1_Layer2[7] = 56;
		Bitrate_MPEG1_Layer2[8] = 64;
		Bitrate_MPEG1_Layer2[9] = 80;
		Bitrate_MPEG1_Layer2[10] = 96;
		Bitrate_MPEG1_Layer2[11] = 112;
		Bitrate_MPEG1_Layer2[12] = 128;
		Bitrate_MPEG1_Layer2[13] = 144;
		Bitrate_MPEG1_Layer2[14] = 160;

		int Bitrate_MPEG1_Layer1[] = new int[16];
		Bitrate_MPEG1_Layer1[1] = 8;
		Bitrate_MPEG1_Layer1[2] = 16;
		Bitrate_MPEG1_Layer1[3] = 24;
		Bitrate_MPEG1_Layer1[4] = 32;
		Bitrate_MPEG1_Layer1[5] = 40;
		Bitrate_MPEG1_Layer1[6] = 48;
		Bitrate_MPEG1_Layer1[7] = 56;
		Bitrate_MPEG1_Layer1[8] = 64;
		Bitrate_MPEG1_Layer1[9] = 80;
		Bitrate_MPEG1_Layer1[10] = 96;
		Bitrate_MPEG1_Layer1[11] = 112;
		Bitrate_MPEG1_Layer1[12] = 128;
		Bitrate_MPEG1_Layer1[13] = 144;
		Bitrate_MPEG1_Layer1[14] = 160;

		int Bitrate_MPEG2_Layer3[] = new int[16];
		Bitrate_MPEG2_Layer3[1] = 32;
		Bitrate_MPEG2_Layer3[2] = 64;
		Bitrate_MPEG2_Layer3[3] = 96;
		Bitrate_MPEG2_Layer3[4] = 128;
		Bitrate_MPEG2_Layer3[5] = 160;
		Bitrate_MPEG2_Layer3[6] = 192;
		Bitrate_MPEG2_Layer3[7] = 224;
		Bitrate_MPEG2_Layer3[8] = 256;
		Bitrate_MPEG2_Layer3[9] = 288;
		Bitrate_MPEG2_Layer3[10] = 320;
		Bitrate_MPEG2_Layer3[11] = 352;
		Bitrate_MPEG2_Layer3[12] = 384;
		Bitrate_MPEG2_Layer3[13] = 416;
		Bitrate_MPEG2_Layer3[14] = 448;

		int Bitrate_MPEG2_Layer2[] = new int[16];
		Bitrate_MPEG2_Layer2[1] = 32;
		Bitrate_MPEG2_Layer2[2] = 48;
		Bitrate_MPEG2_Layer2[3] = 56;
		Bitrate_MPEG2_Layer2[4] = 64;
		Bitrate_MPEG2_Layer2[5] = 80;
		Bitrate_MPEG2_Layer2[6] = 96;
		Bitrate_MPEG2_Layer2[7] = 112;
		Bitrate_MPEG2_Layer2[8] = 128;
		Bitrate_MPEG2_Layer2[9] = 160;
		Bitrate_MPEG2_Layer2[10] = 192;
		Bitrate_MPEG2_Layer2[11] = 224;
		Bitrate_MPEG2_Layer2[12] = 256;
		Bitrate_MPEG2_Layer2[13] = 320;
		Bitrate_MPEG2_Layer2[14] = 384;

		int Bitrate_MPEG2_Layer1[] = new int[16];
		Bitrate_MPEG2_Layer1[1] = 32;
		Bitrate_MPEG2_Layer1[2] = 40;
		Bitrate_MPEG2_Layer1[3] = 48;
		Bitrate_MPEG2_Layer1[4] = 56;
		Bitrate_MPEG2_Layer1[5] = 64;
		Bitrate_MPEG2_Layer1[6] = 80;
		Bitrate_MPEG2_Layer1[7] = 96;
		Bitrate_MPEG2_Layer1[8] = 112;
		Bitrate_MPEG2_Layer1[9] = 128;
		Bitrate_MPEG2_Layer1[10] = 160;
		Bitrate_MPEG2_Layer1[11] = 192;
		Bitrate_MPEG2_Layer1[12] = 224;
		Bitrate_MPEG2_Layer1[13] = 256;
		Bitrate_MPEG2_Layer1[14] = 320;

		int bit[][][] = new int[2][][];

		int bit_mpeg1[][] = new int[3][];
		bit_mpeg1[0] = Bitrate_MPEG1_Layer1;
		bit_mpeg1[1] = Bitrate_MPEG1_Layer2;
		bit_mpeg1[2] = Bitrate_MPEG1_Layer3;

		int bit_mpeg2[][] = new int[3][];
		bit_mpeg2[0] = Bitrate_MPEG2_Layer1;
		bit_mpeg2[1] = Bitrate_MPEG2_Layer2;
		bit_mpeg2[2] = Bitrate_MPEG2_Layer3;

		bit[0] = bit_mpeg1;
		bit[1] = bit_mpeg2;

		// Version bits 3 select bit[1], bits 0 or 2 select bit[0]. Layer bits 1 select index 0,
		// bits 2 or 3 index 2. Version 3, layer 1, code 9 reads bit[1][0][9] = 128.
		int Version = (startingVal >> 19) & 3; // Version Selection (MPEG Version)
		Version = Version & 0x1;
		int Layer = (startingVal >> 17) & 2; // Layer Decode
		Layer = Layer & 2;
		// return Bitrate array
		return bit[Version][Layer][((startingVal >> 12) & 0xF)];
	}

	/**
	 * this method is giving MPEGVersion form startingVal.
	 * 
	 * @param startingVal
	 * @return
	 */
	private static int GetVersion(int startingVal) {
		// Indexed by the 2-bit version code; code 1 returns 0.
		int MPEGVersion[] = new int[4];
		MPEGVersion[0] = 0x19;
		MPEGVersion[2] = 0x14;
		MPEGVersion[3] = 0x0A;
		return MPEGVersion[((startingVal >> 19) & 3)];
	}

	/**
	 * this method is giving frequency from startingVal.
	 * 
	 * @param startingVal
	 * @return
	 */
	private static int GetFrequency(int startingVal) {
		// Rows follow the version code and columns the frequency code; step 3 rejects version code
		// 1, the zero row, and frequency code 3 before this is reached.
		final int Frequency[][] = {

				{ 11025, 12000, 8000 },
				{ 0, 0, 0 }, // reserved
				{ 22050, 24000, 16000 },
				{ 44100, 48000, 32000 },

		};

		final int Frequency_Version = (startingVal >> 19) & 3;
		final int Frequency_Code = (startingVal >> 10) & 3;

		return Frequency[Frequency_Version][Frequency_Code];
	}

}

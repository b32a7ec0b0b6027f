/*
 * Rewrites a reader's cached state code in place, turning 13, 12 and 14 into 9, 8 and 10. Any
 * other code raises an error whose message is built from a four-entry string table that the static
 * initializer fills.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u;

final class b extends u {
	
	private static final String[] z;

	// XOR-decodes the string table
	static {
		String[] array = new String[4];
		String string = "";
		// Stage starts at -1, so the default branch fills slot 0 first; stages 0, 1 and 2 then
		// fill slots 1 to 3.
		int stage = -1;
		String[] strings = array;
		int slot = 0;
		l1: while (true) {
			char[] chars = string.toCharArray();
			int length = chars.length;
			int pos;
			int skip;
			if (length <= 1) {
				pos = 0;
				skip = 0;
			} else {
				pos = 0;
				skip = 1;
			}
			while (true) {
				if (skip == 0) {
					int keyIndex = pos;
					char[] buffer = chars;
					while (true) {
						char c = buffer[pos];
						int key;
						// The key depends on the character's position modulo 5.
						switch (keyIndex % 5) {
							case 0:
								key = 27;
								break;
							case 1:
								key = 32;
								break;
							case 2:
								key = 76;
								break;
							case 3:
								key = 35;
								break;
							default:
								key = 44;
								break;
						}
						buffer[pos] = (char) (key ^ c);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyIndex = pos;
						pos = length;
					}
					skip = 1;
					continue;
				}
				// Once every character has been XORed, the result is interned and stored in the
				// current slot.
				if (length <= pos) {
					String s = new String(chars).intern();
					switch (stage) {
						case 0:
							array[slot] = s;
							string = "";
							slot = 2;
							array = strings;
							stage = 1;
							continue l1;
						case 1:
							array[slot] = s;
							slot = 3;
							array = strings;
							string = "";
							stage = 2;
							continue l1;
						case 2:
							array[slot] = s;
							z = strings;
							break l1;
						default:
							array[slot] = s;
							string = "";
							slot = 1;
							array = strings;
							stage = 0;
							continue l1;
					}
				}
				skip = 0;
			}
		}
	}

	@Override
	public final void a(a reader) {
		// Readers of type h are handed to their own o() instead of having their code rewritten
		// here.
		if (reader instanceof h) {
			((h) reader).o();
		} else {
			int ix = reader.i;
			// A zero code is first replaced by the value access$27300 computes, and that value is
			// then mapped.
			if (ix == 0) {
				ix = a.access$27300(reader);
			}
			if (ix == 13) {
				reader.i = 9;
				return;
			} else if (ix == 12) {
				reader.i = 8;
			} else if (ix == 14) {
				reader.i = 10;
			} else {
				// Any other code is rejected; the message interleaves the four table entries with
				// values read from the reader.
				throw new IllegalStateException(new StringBuilder(z[2])
						.append(reader.f()).append(z[0])
						.append(a.access$27400(reader)).append(z[1])
						.append(reader.u()).append(z[3])
						.append(reader.q()).toString());
			}
		}
	}
}

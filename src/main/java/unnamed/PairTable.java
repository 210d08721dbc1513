/*
 * Int table of three banks with stride slots each. Bits 8 and 9 of an index pick the bank and the
 * low four bits pick the slot. Each slot has a valid flag, and reads can fall back.
 */
package unnamed;

public final class PairTable {
	public PairTable(int stride) {
		int n = Math.max(stride * 3, 1);

		this.values = new int[n];
		this.valid = new boolean[n];
		this.mask = (stride << 8) | (stride * 2 << 16) | (stride << 24);
	}

	public int size() {
		return Math.max(1, this.values.length / 3);
	}

	/**
	 * With stride 16, index 0x105 reads slot 21 and 0x205 reads slot 37. An unset slot falls back
	 * to slot j of bank 0, then to the bank's first slot, then to slot 0.
	 */
	public int get(int index, boolean allowFallback) {
		if ((index & 0x300) == 0x300) {
			index ^= 0x100;
		}
		int j = index & 15;
		int shift = index >>> 5;
		int bank = (this.mask >>> shift) & 255;

		if (!this.valid[bank + j] && allowFallback) {
			if (this.valid[j]) {
				return this.values[j];
			}

			if (this.valid[bank]) {
				return this.values[bank];
			}
			return this.values[0];
		}
		return this.values[bank + j];
	}

	public void put(int v, int index) {
		int j = index & 15;
		int shift = index >>> 5;
		int bank = (this.mask >>> shift) & 255;

		// Writing the stored value, including 0 into an empty slot, leaves the flag unset.
		if (this.values[bank + j] != v) {
			this.valid[bank + j] = true;
			this.values[bank + j] = v;
		}
	}

	public void clear() {
		for (int i = 0; i < this.values.length; ++i) {
			this.values[i] = 0;
			this.valid[i] = false;
		}
	}

	private final int[] values;
	private final boolean[] valid;
	private final int mask;
}

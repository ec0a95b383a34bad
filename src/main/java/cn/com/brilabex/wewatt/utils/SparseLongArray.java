package cn.com.brilabex.wewatt.utils;

/**
 * Maps long keys to long values, like android.util.SparseArray: keys are kept sorted in one array
 * and found by binary search, with the values in a parallel array.
 */
public class SparseLongArray {

	private long [] mKeys = null;
	private long [] mValues = null;
	private int mSize = 0;

	public SparseLongArray() {
		mKeys = new long[10];
		mValues = new long[10];
		mSize = 0;
	}

	/**
	 * Adds the mapping, replacing the value if the key is already present.
	 */
	public void put(long key, long value) {
		int i = binarySearch(key);

		if (i >= 0) {
			mValues[i] = value;
			return;
		}

		// binarySearch returns the insertion point as ~index when the key is absent.
		i = ~i;
		// Capacity doubles when full: 10, 20, 40, …
		if (mSize >= mKeys.length) {
			int capacity = mKeys.length * 2;
			long [] keys = new long[capacity];
			long [] values = new long[capacity];
			System.arraycopy(mKeys, 0, keys, 0, mSize);
			System.arraycopy(mValues, 0, values, 0, mSize);
			mKeys = keys;
			mValues = values;
		}

		// Shifts the tail up one slot, e.g. keys [1, 5, 9] with put(3): i = 1, and 5 and 9 move to
		// slots 2 and 3.
		if (mSize - i > 0) {
			System.arraycopy(mKeys, i, mKeys, i + 1, mSize - i);
			System.arraycopy(mValues, i, mValues, i + 1, mSize - i);
		}
		mKeys[i] = key;
		mValues[i] = value;
		mSize ++;
	}

	/**
	 * Returns the index of the key, or a negative number when it is absent.
	 */
	public int indexOfKey(long key) {
		int i = binarySearch(key);
		// The insertion point from binarySearch is reduced to -1.
		return i >= 0 ? i : -1;
	}

	/**
	 * Removes the mapping at the index. An index outside 0..size()-1 (such as indexOfKey's -1 for
	 * an absent key) is ignored.
	 */
	public void removeAt(int index) {
		if (index < 0 || index >= mSize)
			return;

		// Removing the last entry copies zero elements.
		System.arraycopy(mKeys, index + 1, mKeys, index, mSize - index - 1);
		System.arraycopy(mValues, index + 1, mValues, index, mSize - index - 1);
		mSize --;
	}

	public void clear() {
		// Capacity and the old contents stay. Only entries below mSize count.
		mSize = 0;
	}

	public int size() {
		return mSize;
	}

	/**
	 * Values come in ascending order of their keys.
	 */
	public long valueAt(int index) {
		if (index < 0 || index >= mSize)
			throw new ArrayIndexOutOfBoundsException(index);
		return mValues[index];
	}

	private int binarySearch(long key) {
		int low = 0;
		int high = mSize - 1;

		while (low <= high) {
			// The unsigned shift keeps the midpoint right even if low + high overflows.
			int mid = (low + high) >>> 1;
			long midKey = mKeys[mid];

			if (midKey < key)
				low = mid + 1;
			else if (midKey > key)
				high = mid - 1;
			else
				return mid;
		}
		// ~low is always negative, even for low = 0 (~0 = -1), so it never looks like a found
		// index.
		return ~low;
	}
}

package unnamed;

import java.io.IOException;

/**
 * RecordEnumerator is used to iterate through the records of a record store in
 * file order, optionally matching a given record id and filter.
 */
public final class RecordEnumerator extends AbstractEnumerator {

	private BufferedFileStream store; // The backing store
	private RecordCache owner; // Record store which owns the enumeration
	private int dataLength; // Size of the data item of the current record
	private int dataOffset; // Offset to data representation
	private int recordId; // Identifier of the current record
	private int filterId; // If > -1, then only match this record
	private int position; // Current position in the file
	private int endPosition; // Terminating position in the file
	private int recordStart; // Start of record structure
	private RecordFilter filter; // Filter for matching
	private byte[] currentData; // Contents of the current data
	private boolean needsReload; // If true, read at least one header before stopping
	/**
	 * Holds exactly one lookup header: three ints (record id, data offset, data length), 12 bytes
	 * in all.
	 */
	private final DataBuffer buffer = new DataBuffer(12); // Local buffer
	/**
	 * Keeps hasNext and nextRecordId from advancing twice for one record.
	 */
	private boolean peeked = false; // true if advanceToMatch has been done

	/**
	 * Creates an enumeration over the records of the given store.
	 * 
	 * @param store
	 *            the backing store
	 * @param owner
	 *            the RecordStore which created this enumeration
	 * @param rewind
	 *            if true start from the beginning of the file, else from the
	 *            store's current position
	 * @param mId
	 *            if >= 0 then only match that record (which is assumed to
	 *            exist!)
	 * @param rf
	 *            optional filter
	 */
	public RecordEnumerator(BufferedFileStream store, RecordCache owner,
			boolean rewind, int mId, RecordFilter rf) {
		this.store = store;
		this.owner = owner;
		this.filter = rf;
		setFilterId(-1);
		// Puts the enumerator at its start position and clears any found record, so the first
		// hasNext performs the scan.
		reset(mId, rewind, false);
	}

	/**
	 * Scan the store forward (downward) until a record matches the criteria
	 * (including the filter).
	 * 
	 * @throws RecordStoreIoException
	 */
	private void advanceToMatch() throws RecordStoreIoException {
		try {
			// Combined file length is the upper bound for any header's offset or length; a value
			// outside 0..total marks the header as malformed.
			int total = (int) owner.size();
			int offset = 0;
			recordId = -1;
			currentData = null;
			// Empty file: recordId stays -1, so hasNext reports false.
			if (store.getLength() == 0) {
				return;
			}
			// Search through file
			for (;;) {
				// Check for end of search
				if (position == endPosition) {
					// Reaching endPosition ends the scan, except for the first header after reset.
					// Scans start at endPosition, so without needsReload they would stop before
					// reading anything.
					if (!needsReload) {
						break;
					}
				}

				// Read header
				needsReload = false;
				store.seek(position);
				buffer.reset();
				buffer.writeFrom(store, 12);
				recordId = buffer.readInt();
				dataOffset = buffer.readInt();
				dataLength = buffer.readInt();

				recordStart = position;

				// Check for misformed record
				if (dataOffset < 0 || dataOffset > total) {
					throw new ErrorCodeException(60005);
				}

				if (dataLength < 0 || dataLength > total) {
					throw new ErrorCodeException(60005);
				}

				// Move past the header
				position += 12;

				// Get data for comparison?
				if (filterId == -1 || filterId == recordId) {
					// Record data is loaded only when no id is requested or the id matches. Any
					// other filterId, e.g. -2, enumerates headers without reading data.
					currentData = owner.readRecord(dataOffset, dataLength);
				}

				// Wrap around to the start of the file, at most once
				if (position == store.getLength() || 
						filterId >= 0 && recordId > filterId) {
					// Wraps to the file start at end of file, or once ids pass the requested one.
					// This relies on ids growing in file order.
					position = 0;
					store.seek(position);
					// The first wrap continues the scan; the second ends it.
					if (offset++ != 0) {
						break;
					}
				}

				// Headers with another id are skipped when a specific id was requested.
				if (filterId >= 0 && filterId != recordId) {
					recordId = -1;
					continue;
				}

				// If we have filter, test via it.
				if (filter != null && !filter.matches(currentData)) {
					recordId = -1;
				}

				if (recordId != -1) {
					break;
				}
			}
		} catch (IOException wrong) {
			// IO failures surface with the same error code as malformed headers.
			throw new ErrorCodeException(60005);
		}
	}

	/**
	 * Set the record number to restrict enumeration results to.
	 * 
	 * @param id
	 *            id to filter by
	 */
	public void setFilterId(int id) {
		filterId = id;
	}

	/**
	 * Reset the enumeration with a new id (optional). Can also start where we
	 * are, assuming no changes were made.
	 * 
	 * @param id
	 *            if >= 0 then only match that record (which is assumed to
	 *            exist!) Otherwise get all data.
	 * @param rewind
	 *            if true start from the beginning of the file
	 * @param forwards
	 *            currently ignored
	 */
	public void reset(int id, boolean rewind, boolean forwards) {
		needsReload = true;
		setFilterId(id);
		if (rewind) {
			endPosition = 0;
		} else if (recordId >= 0 && id > recordId) {
			// Target lies beyond the last record found
			endPosition = position;
		} else {
			// Rounds the store position down to a header boundary, e.g. 30 becomes 24. A position
			// at end of file restarts from 0.
			endPosition = store.getPosition() / 12 * 12;
			if (endPosition == store.getLength()) {
				endPosition = 0;
			}
		}
		recordId = -1;
		peeked = false;
		// The scan begins at endPosition, so a full circle ends where it began.
		position = endPosition;
	}

	/**
	 * The user does not scan through the enumeration directly as with a
	 * conventional iterator. They peek to see if there is something to
	 * potentially return first. This means we call advanceToMatch to get the
	 * next available matching result. If we later peek again, then we need to
	 * know we have done this already so that recordId, dataOffset and
	 * dataLength can be safely inspected.
	 */
	public boolean hasNext() throws RecordStoreIoException {
		if (!peeked) {
			advanceToMatch();
			peeked = true;
		}
		return recordId != -1;
	}

	/**
	 * Get the id of the next matching record.
	 */
	public int nextRecordId() throws RecordStoreIoException {
		// When hasNext was not called first, this advances itself. Clearing peeked makes the next
		// call move on.
		if (!peeked) {
			advanceToMatch();
		}
		peeked = false;
		return recordId;
	}
}

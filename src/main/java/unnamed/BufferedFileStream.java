/*
 * Gives random-access reads and writes over a file connection, either straight through
 * forward-only streams or through an in-memory window of buffer_size bytes. In cache mode 0, reads
 * go directly to the input stream. In any other mode, reads are copied from the window, which
 * fillBuffer loads. In mode 2, writes also land in the window and mark it dirty, and flushBuffer
 * later writes the whole window back. In other modes, writes go straight out through writeThrough.
 * The input stream is reopened from the start when asked for an offset behind it; the output
 * stream is reopened at any offset other than its current one. position is the cursor shared by
 * seek, read and writeAt, and length grows as writes pass the end.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BufferedFileStream {
  private FileConnection file = null;
  private InputStream input_stream = null;
  private OutputStream output_stream = null;
  /**
   * Set when bytes were written without a flush; flush() then flushes the output stream and clears
   * it.
   */
  private boolean flush_pending = false;
  /**
   * Tells flushOutput to flush or close the output stream, per output_mode, before the next read.
   */
  private boolean reopen_pending = false;
  /**
   * Logical cursor used by read and writeAt; seek keeps it within 0..length.
   */
  private int position = 0;
  /**
   * File offset of the input stream's next byte; reset to 0 whenever the stream is closed or
   * reopened.
   */
  private int input_position = 0;
  private int output_position = 0;
  private byte[] buffer = null;
  /**
   * Capacity of the window. A new size only takes effect when the buffer is next allocated, after
   * it was dropped by setCacheMode.
   */
  private int buffer_size = 1024;
  private int cache_mode = 0;
  /**
   * From setting outputstream.mode, default 1: 0 leaves a pending stream alone before reads, 1
   * flushes it, 2 closes it.
   */
  private int output_mode;
  /**
   * When set, a write that reaches past input_position closes the input stream.
   */
  private boolean needs_reset;
  private boolean dirty;
  /**
   * File offset held in buffer[0]; buf_len counts the valid bytes from there.
   */
  private int buf_start;
  private int buf_len;
  private boolean use_native_skip;
  private String path;
  /**
   * Cached file size, kept as int, so every offset in this class is an int.
   */
  private int length;

  /**
   * bit 1 is always added to perm. A missing file is created only when directory is true;
   * otherwise construction fails. Any failure closes the connection quietly and is rethrown as an
   * IOException carrying the cause's text.
   */
  public BufferedFileStream(String name, int perm, boolean directory)
    throws IOException {
    try {
      AppConfig settings = AppConfig.getInstance();
      this.output_mode = settings.getInt( "outputstream.mode", 1 );
      this.needs_reset = settings.getBoolean( "inputstream.needs.reset", false );
      this.dirty = false;
      this.buf_start = 0;
      this.buf_len = 0;
      this.use_native_skip = settings.getBoolean( "use.native.file.skip", true );
      this.path = Url.toFileUrl( name );
      this.file = FileUtils.openConnection( this.path, perm | 1 );
      if( !this.file.exists() ) {
        if( !directory ) {
          throw new IOException( "file does not exist" );
        }
        this.file.create();
      }
      this.length = (int) this.file.getFileSize();
    } catch( Exception exception ) {
      FileUtils.closeQuietly( this.file );
      throw new IOException( exception.toString() );
    }
  }

  /**
   * Loops because a single stream read may return fewer bytes than asked. Returns 0 for a zero
   * length, and -1 if the stream ends before any byte. Otherwise it returns the count, which falls
   * short of length only at end of stream. Pending output is dealt with by flushOutput before the
   * input is positioned at skip.
   */
  private int readFromStream( int skip, byte[] buffer, int offset, int length )
    throws IOException {
    int result = 0;
    if( length != 0 ) {
      // An offset equal to length is rejected too, so callers must check for end of file first.
      if( skip >= getLength() ) {
        throw new IOException( "cannot read beyond end of file" );
      } else {
        this.flushOutput();
        this.openInput( skip );
        int len = length;
        while( result < length ) {
          int count = this.input_stream.read( buffer, offset + result, len );
          if( count < 0 ) {
            if( result == 0 ) {
              return -1;
            }
            break;
          } else {
            result += count;
            len -= count;
            this.input_position += count;
          }
        }
      }
    }
    return result;
  }

  private void fillBuffer( int skip, int offset )
    throws IOException {
    // The range test uses buffer_size, not buf_len. So an offset inside the window's capacity but
    // past its valid bytes keeps the current window.
    if( this.buffer == null
        || skip < this.buf_start
        || skip >= this.buf_start + this.buffer_size
        || this.buf_len == 0 )
    {
      // A dirty window must be written back before buf_start moves, or its bytes would be lost.
      this.flushBuffer();
      if( this.buffer == null ) {
        this.buffer = new byte[ this.buffer_size ];
        this.buf_len = 0;
      }
      this.buf_start = skip;
      // A window starting exactly at end of file is left empty; writes that append then fill it.
      if( this.buf_start == this.length ) {
        this.buf_len = 0;
      } else {
        // A positive offset is the number of bytes the caller is about to overwrite, so those
        // bytes are not read. A reading caller passes -1, which loads the whole window. Example:
        // buffer_size 1024, length 1500, skip 1000, offset 100 reads 400 bytes into
        // buffer[100..499], giving buf_len 500.
        if( offset > 0 ) {
          // The caller overwrites the whole window, so nothing is read and the window is marked
          // full.
          if( offset >= this.buffer_size ) {
            this.buf_len = this.buffer_size;
            return;
          }
        } else {
          offset = 0;
        }
        int newPosition = skip + offset;
        int remaining = this.length - newPosition;
        int bytesRead = 0;
        if( remaining > 0 ) {
          int count = this.buffer_size - offset;
          if( remaining > count ) {
            remaining = count;
          }
          bytesRead = readFromStream( newPosition,
                                      this.buffer,
                                      offset,
                                      remaining );
          // length says these bytes exist, so a short read is treated as an error rather than a
          // partial window.
          if( bytesRead != remaining ) {
            throw new IOException( "Cannot read beyond end of file" );
          }
        }
        // buf_len covers both the caller's region and the bytes loaded after it.
        this.buf_len = offset + bytesRead;
      }
    }
  }

  /**
   * Writes through the output stream at file offset index and grows length when the write ends
   * past it. With flag, the stream is flushed at once, and a reopen before the next read is
   * requested only in output mode 2. Without flag, both the flush and the reopen stay pending.
   * Checked exceptions escape undeclared through rethrow.
   */
  private void writeThrough( int index, byte[] buffer, int offset, int length, boolean flag )
    {
    try {
      // Closing here makes the next read reopen the input stream instead of continuing an old one
      // across the written range.
      if( this.needs_reset && index + length > this.input_position ) {
        this.closeInput();
      }
      this.openOutput( index );
      this.output_stream.write( buffer, offset, length );
      this.output_position += length;
      if( flag ) {
        this.output_stream.flush();
        this.flush_pending = false;
        this.reopen_pending = this.output_mode == 2;
      } else {
        this.flush_pending = true;
        this.reopen_pending = true;
      }
      if( this.output_position >= this.length ) {
        this.length = this.output_position;
      }
    } catch( Throwable thrown ) {
      throw rethrow(thrown);
    }
  }

  private void closeInput()
    throws IOException {
    try {
      if( this.input_stream != null ) {
        this.input_stream.close();
        this.input_stream = null;
        // Zero here makes openInput open a fresh stream and skip from the start.
        this.input_position = 0;
      }
    } catch( Throwable thrown ) {
      throw rethrow(thrown);
    }
  }

  /**
   * An open stream is reused only when it sits exactly at skip. Otherwise it is closed and a new
   * one is opened at skip, with no unflushed data, so both pending flags are cleared.
   */
  private void openOutput( int skip )
    throws IOException {
    if( skip < 0 ) {
      throw new IOException( "negative skip" );
    }
    if( this.output_stream == null || skip != this.output_position ) {
      if( this.output_stream != null ) {
        this.output_stream.close();
        this.output_stream = null;
      }
      this.output_stream = this.file.openOutputStream( skip );
      this.output_position = skip;
      this.flush_pending = false;
      this.reopen_pending = false;
    }
  }

  private void flushOutput()
    throws IOException {
    // Acts only when reopen_pending is set. Modes other than 0, 1 and 2 do nothing, but the flag
    // is still cleared.
    if( this.output_stream != null && this.reopen_pending == true ) {
      switch( this.output_mode ) {
        case 0: {
          break;
        }
        case 1: {
          this.output_stream.flush();
          this.flush_pending = false;
          break;
        }
        case 2: {
          this.output_stream.close();
          this.output_stream = null;
          break;
        }
      }
      this.reopen_pending = false;
    }
  }

  /**
   * Input streams always open at offset 0, so going backward means closing, reopening and skipping
   * forward. Example: with input_position 500, skip 200 reopens and skips 200 bytes, while skip
   * 800 just skips 300 bytes on the open stream.
   */
  private void openInput( int skip )
    throws IOException {
    if( skip < 0 ) {
      throw new IOException( "negative skip" );
    }
    if( this.input_stream != null && skip < this.input_position ) {
      this.input_stream.close();
      this.input_stream = null;
    }
    if( this.input_stream == null ) {
      AppLog.logDebug( 13, "new inputstream" );
      InputStream stream = this.file.openInputStream();
      if( stream == null ) {
        AppLog.logWarning( 13, "INPUTSTREAM == null" );
      }
      this.input_position = 0;
      this.input_stream = stream;
    }
    int amount = skip - this.input_position;
    if( amount > 0 ) {
      MiscUtil.skipBytes( this.input_stream, amount, this.use_native_skip );
    }
    this.input_position = skip;
  }

  /**
   * Only mode 2 holds unwritten bytes. The whole valid window is written at buf_start with no
   * forced flush, so flush_pending stays set.
   */
  private void flushBuffer() {
    if( this.cache_mode == 2 && this.dirty ) {
      writeThrough( this.buf_start, this.buffer, 0, this.buf_len, false );
      this.dirty = false;
    }
  }

  /**
   * Runs every release step even when an earlier one fails. A buffer write-back failure is thrown
   * in preference to stream close failures, and of those the last one wins. file becomes null, so
   * read and writeAt throw afterward.
   */
  public final void close() {
    try {
      Throwable failure = null;
      try {
        this.flushBuffer();
      } catch( Throwable thrown ) {
        failure = thrown;
      }
      IOException exception = null;
      try {
        this.closeInput();
      } catch( IOException thrown ) {
        exception = thrown;
      }
      if( this.output_stream != null ) {
        try {
          this.output_stream.close();
        } catch( IOException thrown ) {
          exception = thrown;
        }
        this.output_stream = null;
      }
      FileUtils.closeQuietly( this.file );
      this.file = null;
      if( failure != null ) {
        throw failure;
      }
      if( exception != null ) {
        throw exception;
      }
    } catch( Throwable thrown ) {
      throw rethrow(thrown);
    }
  }

  public final void seek( int index )
    throws IOException {
    // index == length is allowed so a following write appends.
    if( index < 0 || index > this.length ) {
      throw new IOException( "cannot seek beyond end of file" );
    }
    this.position = index;
  }

  public final void sync( boolean flag ) {
    if( this.file != null ) {
      FileUtils.setHidden( this.file );
    }
  }

  public final void readFully( byte[] buffer )
    throws IOException {
    this.readFully( buffer, 0, buffer.length );
  }

  public final void write( byte[] data, int amount )
    throws IOException {
    this.writeSynced( data, amount, true );
  }

  /**
   * An EOFException covers both a short count and -1 at end of file.
   */
  public final void readFully( byte[] buffer, int offset, int length )
    throws IOException {
    int bytesRead = this.read( buffer, offset, length );
    if( bytesRead != length ) {
      throw new EOFException();
    }
  }

  /**
   * skip is the start in buffer and offset the byte count; bytes go to the current position, which
   * then advances past them. In mode 2, a write starting before the window, when the output stream
   * has not reached the window either, sends the bytes ahead of buf_start straight out. The rest
   * is copied into the window chunk by chunk.
   */
  public final void writeAt( byte[] buffer, int skip, int offset, boolean flag )
    throws IOException {
    if( this.file == null ) {
      throw new IOException();
    }
    if( offset > 0 ) {
      if( this.cache_mode == 2 ) {
        int bytesWritten = 0;
        if( this.position < this.buf_start && this.output_position < this.buf_start ) {
          int count = this.buf_start - this.position;
          if( count > offset ) {
            count = offset;
          }
          writeThrough( this.position, buffer, skip, count, flag );
          // writeThrough leaves output_position just past the bytes written, i.e. position +
          // count.
          this.position = this.output_position;
          bytesWritten += count;
          offset -= count;
        }
        while( offset > 0 ) {
          // Passing the remaining count tells fillBuffer which leading bytes will be overwritten,
          // so it skips reading them.
          this.fillBuffer( this.position, offset );
          int bufferOffset = this.position - this.buf_start;
          // Room left in the window from position. Example: buf_start 0, length 1024, position
          // 1000, 100 bytes to write gives a first chunk of 24. fillBuffer then moves the window
          // to 1024, writing back the dirty one, for the other 76 bytes.
          int count = this.buf_start + this.buffer.length - this.position;
          if( offset <= count ) {
            count = offset;
          }
          int available = bufferOffset + count;
          if( available > this.buf_len ) {
            this.buf_len = available;
          }
          offset -= count;
          System.arraycopy( buffer, skip + bytesWritten, this.buffer, bufferOffset, count );
          bytesWritten += count;
          this.position += count;
          this.dirty = true;
        }
        // The window may now reach past the old end, so length follows it.
        if( this.buf_len + this.buf_start >= this.length ) {
          this.length = this.buf_len + this.buf_start;
        }
      } else {
        this.writeThrough( this.position, buffer, skip, offset, flag );
        this.position = this.output_position;
        // The window no longer matches the file, so the next cached read reloads it.
        this.buf_len = 0;
      }
    }
  }

  public final void writeSynced( byte[] buffer, int amount, boolean flag )
    throws IOException {
    this.writeAt( buffer, 0, amount, flag );
  }

  /**
   * start is the offset in buffer and offset the byte count. Returns 0 for a zero count and -1 at
   * or past length. Mode 0 reads the stream directly and sets position to where the stream
   * stopped. Buffered modes copy from the window chunk by chunk and refill it at each boundary.
   */
  public final int read( byte[] buffer, int start, int offset )
    throws IOException {
    if( this.file == null ) {
      throw new IOException();
    }
    int result;
    if( offset == 0 ) {
      result = 0;
    } else if( this.position >= this.length ) {
      result = -1;
    } else if( this.cache_mode == 0 ) {
      result = this.readFromStream( this.position, buffer, start, offset );
      this.position = this.input_position;
    } else {
      result = 0;
      int amount = 0;
      while( offset > 0 ) {
        this.fillBuffer( this.position, -1 );
        int bufOffset = this.position - this.buf_start;
        int avail = this.buf_start + this.buf_len - this.position;
        int count;
        if( offset <= avail ) {
          count = offset;
        } else {
          count = avail;
          // position is below length but the window holds nothing at it, so the read cannot
          // progress.
          if( avail == 0 ) {
            throw new IOException();
          }
        }
        System.arraycopy( this.buffer, bufOffset, buffer, start + amount, count );
        result += count;
        offset -= count;
        amount += count;
        this.position += count;
        // Returning here keeps a read that hits end of file from looping on an empty window; the
        // count is then shorter than asked.
        if( this.position == this.length ) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Writes a dirty window back first, so those bytes reach the stream before it is flushed. In
   * output mode 2, the stream is then marked to be closed before the next read.
   */
  public final void flush()
    throws IOException {
    this.flushBuffer();
    if( this.output_stream != null && this.flush_pending == true ) {
      this.output_stream.flush();
      this.flush_pending = false;
      this.reopen_pending = this.output_mode == 2;
    }
  }

  public final void write( byte[] buffer )
    throws IOException {
    this.write( buffer, buffer.length );
  }

  public final void setBufferSize( int length ) {
    this.buffer_size = length;
  }

  public final int getPosition() {
    // Reports the window start in buffered modes and the input stream's offset otherwise, not the
    // seek cursor.
    return this.cache_mode != 0 ? this.buf_start : this.input_position;
  }

  /**
   * Writes a dirty window back before switching. The buffer is dropped when switching to mode 0 or
   * from mode 1 to 2, so the window is reloaded on next use.
   */
  public final void setCacheMode( int mode ) {
    this.flushBuffer();
    if( mode == 0 || this.cache_mode == 1 && mode == 2 ) {
      this.buffer = null;
      this.buf_start = 0;
    }
    this.cache_mode = mode;
  }

  public final int getLength() {
    return this.length;
  }

  /**
   * Does nothing while length is 0. Both streams are closed before truncating, then the window is
   * trimmed to the new end, and a window left empty goes back to offset 0. Example: buf_start
   * 1000, buf_len 500, new length 1200 trims 300 bytes, leaving buf_len 200.
   */
  public final void setLength( int length )
    throws IOException {
    if( this.length > 0 ) {
      if( length > 0 ) {
        // The window is written back only for a positive new length; truncating to 0 drops any
        // unwritten bytes.
        this.flushBuffer();
      }
      this.seek( 0 );
      if( this.output_stream != null ) {
        this.output_stream.close();
        this.output_stream = null;
      }
      this.closeInput();
      this.file.truncate( length );
      this.length = length;
      int end = this.buf_start + this.buf_len;
      if( end > length ) {
        this.buf_len -= end - length;
        if( this.buf_len <= 0 ) {
          this.buf_len = 0;
          this.buf_start = 0;
        }
      }
    }
  }

  // Rethrows any throwable, checked or not, without declaring it
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown )
    throws T
  {
    // T is inferred at each call site as an unchecked type, so callers can write throw rethrow(x)
    // while the original throwable, checked or not, propagates unchanged.
    throw (T)thrown;
  }

}

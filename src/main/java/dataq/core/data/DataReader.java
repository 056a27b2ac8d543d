/*
 * Defines a pull-based source in which a subclass returns one element per read call and signals
 * the end by returning null, so a null element inside a list or collection also ends the data.
 * iterator wraps the reader in a read-ahead iterator that calls beforeRead when it is created and
 * afterRead once read returns null, and consumedWith drives a DataConsumer through that loop.
 * Static asReader factories adapt streams, character readers, collections, lists and arrays of
 * lists to this contract.
 */
package dataq.core.data;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class DataReader<E> implements Iterable<E> {
	static class InputStreamImplDataReader extends DataReader<String> {
		private InputStreamReader in;
		private BufferedReader br;

		public InputStreamImplDataReader(InputStreamReader in) {
			this.in = in;
		}

		@Override
		public void beforeRead() {
			try {
				br = new BufferedReader(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String read() {
			try {
				return br.readLine();
			} catch (Exception e) {
				// A read error is not the end of the data.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void afterRead() {
			try {
				// Closing the wrapped InputStreamReader also closes the underlying stream; errors
				// from close are ignored.
				if (in != null)
					in.close();
			} catch (Exception e) {

			}
		}
	}

	static class ReaderImplDataReader extends DataReader<String> {
		private Reader reader;
		private BufferedReader br;

		public ReaderImplDataReader(Reader reader) {
			this.reader = reader;
		}

		@Override
		public void beforeRead() {
			br = new BufferedReader(reader);
		}

		@Override
		public String read() {
			try {
				return br.readLine();
			} catch (Exception e) {
				// A read error is not the end of the data.
				throw new RuntimeException(e);
			}
		}

		@Override
		public void afterRead() {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {

			}
		}
	}

	public void beforeRead() {
	};

	public abstract E read();

	public void afterRead() {
	};

	public Iterator<E> iterator() {
		return new ReadAheadIterator<E>(this);
	}

	/*
	 * Feeds every element of this reader to the consumer, wrapped in its
	 * beforeProcess/afterProcess calls.
	 */
	public void consumedWith(DataConsumer<E> c) {
		c.beforeProcess();
		for (E t : this) {
			c.process(t);
		}

		c.afterProcess();
	}

	public static DataReader<String> asReader(InputStream in) {
		return new InputStreamImplDataReader(new InputStreamReader(in));
	}

	public static DataReader<String> asReader(InputStreamReader in) {
		return new InputStreamImplDataReader(in);
	}

	/**
	 * Returns null instead of a reader when the named encoding is unsupported, so callers must
	 * check before iterating.
	 */
	public static DataReader<String> asReader(InputStream in, String charEncode) {
		try {
			return new InputStreamImplDataReader(new InputStreamReader(in, charEncode));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static DataReader<String> asReader(Reader reader) {
		return new ReaderImplDataReader(reader);
	}

	public static <E> DataReader<E> asReader(Collection<E> datalist) {
		return new CollectionImplDataReader<E>(datalist);
	}

	public static <E> DataReader<E> asReader(List<E>[] listgroup) {
		return new ListGroupDataReader<E>(listgroup);
	}

	public static <E> DataReader<E> asReader(List<E> datalist) {
		return new ListImplDataReader<E>(datalist);
	}

	/**
	 * Its first read returns null, so iterating it yields nothing and calls beforeRead and
	 * afterRead once each.
	 */
	public static <E> DataReader<E> emptyReader() {
		return new DataReader<E>() {
			public E read() {
				return null;
			}
		};
	}

	static class CollectionImplDataReader<E> extends DataReader<E> {
		Collection<E> datalist;
		int counter = 0;
		Iterator<E> ita;

		public CollectionImplDataReader(Collection<E> datalist) {
			this.datalist = datalist;
			counter = 0;
			// The iterator is taken once here, so a second iteration of the same reader continues
			// from where the first stopped and yields nothing once the collection is exhausted.
			ita = this.datalist.iterator();
		}

		public E read() {
			if (ita.hasNext()) {
				return ita.next();
			} else {
				return null;
			}
		}
	}

	static class ListGroupDataReader<E> extends DataReader<E> {
		List<E>[] listgroups;
		List<E> currentList;
		int currentListIndex;
		int counter = 0;

		public ListGroupDataReader(List<E>[] listgroups) {
			this.listgroups = listgroups;
		}

		/**
		 * Requires at least one list, since listgroups[0] throws for an empty array; resetting the
		 * position here lets each new iteration start again from the first list.
		 */
		public void beforeRead() {
			currentList = listgroups[0];
			counter = 0;
			currentListIndex = 0;
		}

		/**
		 * For groups [[a], [], [b]], reads give a, then b, then null: after a, the loop steps past
		 * the empty list to b, and after b it runs off the end of the array.
		 */
		public E read() {
			// skip exhausted (or empty) lists until one has elements left
			while (counter >= currentList.size()) {
				counter = 0;
				currentListIndex++;
				if (currentListIndex >= listgroups.length) {
					return null;
				} else {
					currentList = listgroups[currentListIndex];
				}
			}
			return currentList.get(counter++);
		}
	}

	static class ListImplDataReader<E> extends DataReader<E> {
		List<E> datalist;
		int counter = 0;

		public ListImplDataReader(List<E> datalist) {
			this.datalist = datalist;
			counter = 0;
		}

		public E read() {
			// counter is not reset in beforeRead, so iterating the same reader twice yields the
			// list only once.
			if (counter >= datalist.size()) {
				return null;
			} else {
				return datalist.get(counter++);
			}
		}
	}

	private static class ReadAheadIterator<T> implements Iterator<T> {
		T buffered;
		DataReader<T> reader;

		public ReadAheadIterator(DataReader<T> reader) {
			this.reader = reader;
			this.reader.beforeRead();
		}

		public boolean hasNext() {
			// A buffered element means hasNext already ran without a matching next, so repeated
			// hasNext calls consume nothing.
			if (buffered != null) {
				return Boolean.TRUE;
			} else {
				buffered = reader.read();
				if (buffered == null) {
					// afterRead runs each time read reports the end, including further hasNext
					// calls after the data is exhausted.
					reader.afterRead();
					return Boolean.FALSE;
				} else {
					return Boolean.TRUE;
				}
			}
		}

		public T next() {
			// Clearing the buffer makes the next hasNext fetch a new element; calling next without
			// hasNext returns null.
			T tmp = buffered;
			buffered = null;
			return tmp;
		}

		/**
		 * Removal is not supported and does nothing.
		 */
		public void remove() {
		};
	}
}

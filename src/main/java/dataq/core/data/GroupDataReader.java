/*
 * Chains several readers into one. The selector starts the first child on the first read, and each
 * time a child returns null it calls that child's afterRead, starts the next child with beforeRead
 * and reads again. Readers given to addReader or addAll are picked up only when beforeRead copies
 * them into the selector, so they must be added before iterating.
 */
package dataq.core.data;

import java.util.ArrayList;
import java.util.List;

public class GroupDataReader<E> extends DataReader<E> {
	List<DataReader<E>> readers = new ArrayList<DataReader<E>>();

	int currentReaderIndex = 0;

	ReaderSelector<E> selector = new ReaderSelector<E>();

	public void addReader(DataReader<E> reader) {
		readers.add(reader);
	}

	public void addAll(ArrayList<DataReader<E>> readerlist) {
		for (DataReader<E> reader : readerlist) {
			readers.add(reader);
		}
	}

	@Override
	public E read() {
		DataReader<E> reader = selector.getCurrentReader();
		if (reader == null)
			return null;
		E e = reader.read();
		if (e != null) {
			return e;
		} else {
			// The recursion goes one level deeper for each exhausted child, so consecutive empty
			// children each add a stack frame before an element or the end is found.
			selector.moveNext();
			return this.read();
		}
	};

	@Override
	public void beforeRead() {
		for (DataReader<E> reader : readers) {
			selector.addReader(reader);
		}
	}

	/**
	 * For readers A then B, B's afterRead runs three times: in moveNext, at the end check in
	 * getCurrentReader, and again in this loop. A's afterRead runs twice.
	 */
	@Override
	public void afterRead() {
		for (DataReader<E> reader : readers) {
			reader.afterRead();
		}
	}

	static class ReaderSelector<E> {
		public ArrayList<DataReader<E>> readerlist = new ArrayList<DataReader<E>>();
		/**
		 * -1 means no child has been started yet, and an index equal to the list size means every
		 * child is exhausted.
		 */
		int index = -1;

		public ReaderSelector() {
		}

		private void addReader(DataReader<E> reader) {
			readerlist.add(reader);
		}

		public DataReader<E> getCurrentReader() {
			if (readerlist.isEmpty())
				return null;
			if (index == -1) {
				index = 0;
				DataReader<E> reader = readerlist.get(0);
				reader.beforeRead();
				return reader;
			} else if (index == readerlist.size()) {
				readerlist.get(index - 1).afterRead();
				return null;
			} else {
				return readerlist.get(index);
			}
		}

		public void moveNext() {
			readerlist.get(index).afterRead();
			index++;
			if (index >= readerlist.size())
				return;
			DataReader<E> reader = readerlist.get(index);
			reader.beforeRead();
		}
	}
}

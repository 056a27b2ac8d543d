/*
 * Adapts a writer to the consumer side. asConsumer returns a consumer that forwards its before,
 * process and after calls to beforeWrite, write and afterWrite, so
 * reader.consumedWith(writer.asConsumer()) streams every element into the writer.
 */
package dataq.core.data;

public abstract class DataWriter<E> {
	public void beforeWrite() {
	};

	public abstract void write(E e);

	public void afterWrite() {
	};

	public DataConsumer<E> asConsumer() {
		return new DataConsumer<E>() {

			@Override
			public void beforeProcess() {
				DataWriter.this.beforeWrite();
			}

			@Override
			public void process(E e) {
				DataWriter.this.write(e);
			}

			@Override
			public void afterProcess() {
				DataWriter.this.afterWrite();
			}

			@Override
			public String getProgress() {
				// Reports null progress, which GroupDataConsumer skips when concatenating.
				return null;
			}
		};
	}
}

/*
 * Keeps progress in three record stores, one per value, each record holding a number as text. The
 * save methods append a record, updateLevel overwrites record 1, and the load methods return the
 * number parsed from the last readable record. The stores are opened, or created, once in the
 * constructor.
 */
import javax.microedition.rms.RecordStore;

public final class SaveData 
{
	public RecordStore levelStore;
	
	private RecordStore scoreStore;
	
	private RecordStore saveStore;
	
	/**
	 * A shared result field: loadGame and loadLevel do not reset it, so with an empty store or a
	 * failed read they return what the previous load left, 0 on a new instance.
	 */
	private int number;

	public SaveData() 
	{
		this.levelStore = null;
		this.scoreStore = null;
		this.saveStore = null;
		try {
			// A store that fails to open stays null; calls on it then throw inside each method's
			// catch, so saves do nothing and loads return number.
			this.saveStore = RecordStore.openRecordStore("CandyClash", true);
		} catch (Exception ex) { }
		try {
			this.levelStore = RecordStore.openRecordStore("LEVEL", true);
		} catch (Exception ex2) { }
		try {
			this.scoreStore = RecordStore.openRecordStore("Score", true);
		} catch (Exception ex3) { }
	}

	public final synchronized void saveGame(final String data) {
		final byte[] dataArr = data.getBytes();
		try {
			this.saveStore.addRecord(dataArr, 0, dataArr.length);
		} catch (Exception ex) {}
	}

	public final int loadGame() {
		try {
			byte[] dataArr = new byte[5];
			// Record IDs are read from 1 upward and each parse overwrites number, so the last one
			// wins; e.g. records "1" and "3" give 3. The 5-byte buffer grows to fit any larger
			// record.
			for (int i = 1; i <= this.saveStore.getNumRecords(); ++i) {
				if (this.saveStore.getRecordSize(i) > dataArr.length) {
					dataArr = new byte[this.saveStore.getRecordSize(i)];
				}
				final int len = this.saveStore.getRecord(i, dataArr, 0);
				final String dataStr = new String(dataArr, 0, len);
				// A non-numeric record throws, ending the loop with the previous value kept.
				this.number = Integer.parseInt(dataStr);
			}
		} catch (Exception ex) {}
		return this.number;
	}
	
	public final synchronized void saveLevel(final String data) {
		final byte[] dataArr = data.getBytes();
		try {
			this.levelStore.addRecord(dataArr, 0, dataArr.length);
		} catch (Exception ex) {}
	}

	public final int loadLevel() {
		try {
			byte[] dataArr = new byte[5];
			for (int i = 1; i <= this.levelStore.getNumRecords(); ++i) {
				if (this.levelStore.getRecordSize(i) > dataArr.length) {
					dataArr = new byte[this.levelStore.getRecordSize(i)];
				}
				final int len = this.levelStore.getRecord(i, dataArr, 0);
				final String dataStr = new String(dataArr, 0, len);
				this.number = Integer.parseInt(dataStr);
			}
		} catch (Exception ex) {}
		return this.number;
	}
	
	public final void updateLevel(final String data) {
		final byte[] dataArr = data.getBytes();
		try {
			// loadLevel reads the last record, so this write is what it returns only while record
			// 1 is the last one.
			this.levelStore.setRecord(1, dataArr, 0, dataArr.length);
		} catch (Exception ex) {
		}
	}
	
	public final synchronized void saveScore(final String data) {
		final byte[] dataArr = data.getBytes();
		try {
			this.scoreStore.addRecord(dataArr, 0, dataArr.length);
		} catch (Exception ex) {
		}
	}

	public final int loadScore() {
		// Reset first so an empty score store yields 0.
		this.number = 0;
		try {
			byte[] dataArr = new byte[5];
			for (int i = 1; i <= this.scoreStore.getNumRecords(); ++i) {
				if (this.scoreStore.getRecordSize(i) > dataArr.length) {
					dataArr = new byte[this.scoreStore.getRecordSize(i)];
				}
				final int len = this.scoreStore.getRecord(i, dataArr, 0);
				final String dataStr = new String(dataArr, 0, len);
				this.number = Integer.parseInt(dataStr);
			}
		} catch (Exception ex) {
		}
		return this.number;
	}
}

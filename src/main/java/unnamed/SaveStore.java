/*
 * Stores byte arrays in MIDP record stores. Store "record" holds shared data such as the save
 * names at record 2, and store "game" keeps save slot n at record n+1 because record IDs start at
 * 1. Writes pad gaps with one-byte placeholders so the target record ID exists, and reads treat a
 * one-byte record as empty. Failures are printed and become either no write or a null result.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    /**
     * If the store holds fewer records than slot, each unreadable ID below slot gets a one-byte
     * placeholder before data is added, so on an empty store slot 3 gives placeholders 1 and 2 and
     * data at 3. Otherwise the record is overwritten with setRecord.
     */
    private static final void writeRecord(byte[] data, String storeName, int slot) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() < slot) {
                // fill missing slots before the target with one-byte placeholders
                for (int i = 1; i < slot; i++) {
                    byte[] slotData = null;
                    try {
                        slotData = store.getRecord(i);
                    } catch (Exception ignored) {
                        slotData = null;
                    }

                    if (slotData == null) {
                        store.addRecord(new byte[]{(byte) 0}, 0, 1);
                    }
                }

                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(slot, data, 0, data.length);
            }
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the store, creating it if needed, and returns null for a missing record, a placeholder
     * or any failure.
     */
    private static final byte[] readRecord(String storeName, int slot) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
            if ((RecordStore.listRecordStores() == null) && (store.getNumRecords() < slot)) {
                return null;
            }

            byte[] data = null;
            try {
                data = store.getRecord(slot);
            } catch (Exception ignored) {
                data = null;
            }

            store.closeRecordStore();

            if (data == null) {
                return null;
            }

            // a one-byte record is an empty placeholder slot
            if (data.length == 1) {
                return null;
            }
            return data;
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    public static final void saveRecord(byte[] data, int slot) {
        try {
            writeRecord(data, "record", slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final byte[] loadRecord(int slot) {
        try {
            return readRecord("record", slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Record 2 holds the encoded save names; when it is absent, three fixed placeholder labels are
     * returned.
     */
    public static final String[] loadSaveNames() {
        byte[] data = loadRecord(2);
        String[] saveNames = null;
        if (data == null) {
            saveNames = new String[3];
            for (int i = 0; i < saveNames.length; i++) {
                saveNames[i] = "没有存档";
            }
        } else {
            saveNames = StreamCodec.bytesToStrings(data);
        }

        return saveNames;
    }

    public static final void saveNames(String[] names) {
        saveRecord(StreamCodec.stringsToBytes(names), 2);
    }

    /**
     * Slots are 0-based for callers and map to record slot + 1.
     */
    public static final void saveGame(byte[] data, int slot) {
        try {
            writeRecord(data, "game", slot + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final byte[] loadGame(int slot) {
        try {
            return readRecord("game", slot + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

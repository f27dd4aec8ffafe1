import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's fee and SMS record. What the fee server's INT reply sets up is held here; the start
 * count, the saved INT fields and the per-row use counts are kept in one RMS record. It also sends
 * the SMS notices and times the wait for the fee server's PAY answer.
 */
public final class RecordStorage {
    /** How long a PAY answer is waited for, in ms. */
    private static final long PAY_WAIT = 30000L;
    private Host host;
    private String storeName;
    private int openCount;
    private String category = "";
    private String author = "";
    private String smsNumber = "";
    private String linkPrompt = "";
    private String linkUrl = "";
    private String linkEnabled = "";
    private String feeUrl = "";
    private String registrationText = "";
    private String extra = "";
    /** Fee rows: code, kind, amount, SMS text, prompt, limit. */
    private Vector rows = new Vector();
    private int[] counts = new int[0];
    private boolean linkShown;
    private long activeSince = -1L;

    public RecordStorage(Host host) {
        this.host = host;
    }

    /** Opens the named store and loads what an earlier run saved there. */
    public final void openStore(String name) throws RecordStoreException, IOException {
        this.storeName = name;
        RecordStore store = RecordStore.openRecordStore(name, true);
        try {
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                this.openCount = in.readInt();
                this.category = in.readUTF();
                this.author = in.readUTF();
                this.feeUrl = in.readUTF();
                this.extra = in.readUTF();
                this.counts = new int[in.readShort()];
                for (int i = 0; i < this.counts.length; ++i) {
                    this.counts[i] = in.readInt();
                }
            }
        } finally {
            store.closeRecordStore();
        }
    }

    private void save() {
        if (this.storeName == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.openCount);
            out.writeUTF(this.category);
            out.writeUTF(this.author);
            out.writeUTF(this.feeUrl);
            out.writeUTF(this.extra);
            out.writeShort(this.counts.length);
            for (int i = 0; i < this.counts.length; ++i) {
                out.writeInt(this.counts[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(this.storeName, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public final void incrementOpenCount() {
        ++this.openCount;
        save();
    }

    public final void saveInfo(String category, String author, String feeUrl, String extra) {
        this.category = category;
        this.author = author;
        this.feeUrl = feeUrl;
        this.extra = extra;
        save();
    }

    public final String getCategory() {
        return this.category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getAuthor() {
        return this.author;
    }

    public final void setAuthor(String author) {
        this.author = author;
    }

    public final void setSmsNumber(String smsNumber) {
        this.smsNumber = smsNumber;
    }

    public final String getLinkPrompt() {
        return this.linkPrompt;
    }

    public final void setLinkPrompt(String linkPrompt) {
        this.linkPrompt = linkPrompt;
    }

    public final String getLinkUrl() {
        return this.linkUrl;
    }

    public final void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public final boolean isLinkEnabled() {
        return "1".equals(this.linkEnabled);
    }

    public final void setLinkEnabled(String linkEnabled) {
        this.linkEnabled = linkEnabled;
    }

    /** The fee server URL; Host uses it instead of gameFeeUrl when it is not empty. */
    public final String getFeeUrl() {
        return this.feeUrl;
    }

    public final void setFeeUrl(String feeUrl) {
        this.feeUrl = feeUrl;
    }

    public final String getRegistrationText() {
        return this.registrationText;
    }

    public final void setRegistrationText(String registrationText) {
        this.registrationText = registrationText;
    }

    public final void addRow(String code, String kind, String amount, String smsText, String prompt, String limit) {
        this.rows.addElement(new String[]{code, kind, amount, smsText, prompt, limit});
    }

    public final String[] getRow(int i) {
        return (String[]) this.rows.elementAt(i);
    }

    public final int getCount(int i) {
        return i < this.counts.length ? this.counts[i] : 0;
    }

    private void setCount(int i, int value) {
        if (i >= this.counts.length) {
            int[] grown = new int[i + 1];
            System.arraycopy(this.counts, 0, grown, 0, this.counts.length);
            this.counts = grown;
        }
        this.counts[i] = value;
        save();
    }

    public final void advanceCount(int i) {
        setCount(i, getCount(i) + 1);
    }

    public final void resetCount(int i) {
        setCount(i, 0);
    }

    public final void decrementCount(int i) {
        setCount(i, Math.max(0, getCount(i) - 1));
    }

    public final boolean isLinkShown() {
        return this.linkShown;
    }

    public final void setLinkShown(boolean linkShown) {
        this.linkShown = linkShown;
    }

    /** Sends an SMS with this text to the number the fee server named. */
    public final void sendNotice(String text) {
        sendNoticeFor(text, null);
    }

    public final void sendNoticeFor(String text, String port) {
        new SmsSender(this.host).send(this.smsNumber, text, port);
    }

    /** true starts the wait for the fee server's PAY answer, false ends it. */
    public final void setActive(boolean active) {
        this.activeSince = active ? System.currentTimeMillis() : -1L;
    }

    /** Called once a frame: true, once, when an active wait has run past PAY_WAIT. */
    public final boolean tick() {
        if (this.activeSince >= 0L && System.currentTimeMillis() - this.activeSince > PAY_WAIT) {
            this.activeSince = -1L;
            return true;
        }
        return false;
    }
}

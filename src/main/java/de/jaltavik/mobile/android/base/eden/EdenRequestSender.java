/*
 * Turns client requests into binary frames on one shared DataOutputStream. Each request method
 * posts a Runnable to a Handler on a looper thread that the constructor starts; sendDeleteMail
 * posts only for a positive index. Frames are therefore written one at a time, in the order they
 * were posted, and never on the caller's thread. Each Runnable locks the current stream, writes
 * the header short, a request code and its fields in a fixed order, then flushes; any exception,
 * including one from a null stream, is swallowed and the request is not retried. run() is a
 * separate keep-alive loop that posts a time request every 30 seconds until stop() clears the flag
 * and the stream.
 */
package de.jaltavik.mobile.android.base.eden;

import android.os.Handler;
import android.os.Looper;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.billing.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Writes requests to the Eden server. Every request is posted to a handler running
 * on its own looper thread and starts with the 16713 header followed by the request code.
 */
public class EdenRequestSender implements EdenChannel, Runnable {

    static final String className = EdenRequestSender.class.getName();
    /**
     * Keep-alive flag. run() reads it on its own thread and stop() clears it; volatile makes the
     * cleared value visible to the loop without a lock.
     */
    volatile boolean running = true;
    /**
     * Current connection stream. It starts null and nothing in this class assigns a stream. Each
     * posted writer locks on whatever object the field holds when it runs. When the field is null,
     * the synchronized statement throws NullPointerException, the writer's catch swallows it, and
     * that request is dropped.
     */
    volatile DataOutputStream output = null;
    /**
     * run() sets this to null when the keep-alive loop ends; nothing else in this class assigns
     * it.
     */
    Thread workerThread = null;
    /**
     * Bound to the looper thread that the constructor starts and assigned on that thread. It is
     * null until that thread has run, and every request method calls handler.post on the caller's
     * thread, so the handler must exist before the first request.
     */
    private Handler handler;

    /**
     * Starts the looper thread and returns without waiting for handler to be set. Looper.prepare
     * must come before new Handler(), because the no-argument Handler binds to the calling
     * thread's looper. Looper.loop() then blocks for the life of the thread and runs posted
     * Runnables one after another, which is what keeps frames from interleaving.
     */
    public EdenRequestSender() {
        new Thread(new Runnable() {
            public final void run() {
                // Any Throwable ends the looper thread quietly, and posted Runnables are not run
                // after that.
                try {
                    Looper.prepare();
                    handler = new Handler();
                    Looper.loop();
                } catch (Throwable t) {
                }
            }
        }).start();
    }

    @Override
    public final boolean isConnected() {
        // Connected only means a stream is present. Write failures are swallowed and never clear
        // the field here, so this can stay true after the socket has failed.
        return output != null;
    }

    @Override
    public void run() {
        // keep-alive: request the server time every 30 seconds while running
        while (running) {
            // Every exception, InterruptedException included, is swallowed and the loop goes on.
            // An interrupt therefore only cuts the current sleep short; only clearing running ends
            // the loop.
            try {
                Thread.sleep(30000L);
                // Checking running again after the sleep keeps a stop() that arrived mid-sleep
                // from posting one more time request. It can still take up to 30 seconds for the
                // loop to notice and exit.
                if (running) sendTimeRequest();
            } catch (Exception e3) {
            }
        }

        // Runs once the loop has seen running == false.
        workerThread = null;
    }

    public void stop() {
        // Cleared first so that the keep-alive loop posts nothing further after its current sleep.
        running = false;
        // Locking on the current stream before nulling the field waits for any writer that holds
        // that lock to finish its frame. Writers that run afterward find output null and drop
        // their request.
        if (output != null)
            synchronized (output) {
                output = null;
            }
    }

    @Override
    public final void sendPreferredLanguage(final String s) {
        // The string is captured as a final parameter and written later on the looper thread, not
        // during this call.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    // Taking the lock makes the writes and the flush of this frame one unit
                    // against stop() and against ServerConfigRequest, which lock the same stream
                    // object.
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10011);
                        // writeUTF writes a two-byte length and then modified UTF-8 bytes; a
                        // string longer than 65535 encoded bytes makes it throw, and the catch
                        // drops the rest of the frame.
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("preferred language is ").append(s);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendFromUrl(final String s) {
        // Same layout as sendPreferredLanguage under its own request code: a single writeUTF
        // string after the code.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10004);
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("from url is ").append(s);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendEventMask(final String s, final String s1, final String hash, final String appType) {
        // Frame: code, two fixed ints, the version string s, the second half of s1, a fixed user
        // literal, the first half of s1, a fixed app literal, appType, hash and a trailing zero
        // int. The order of these writes is the wire layout, so moving any of them breaks the
        // frame.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    // the second value is sent in two halves, second half first
                    String string = s1;
                    String string2 = "";
                    // Only values longer than two characters are split. With index = length / 2,
                    // the first half is the shorter one for odd lengths: "abcde" gives index 2,
                    // string "ab" and string2 "cde", and "cde" goes out first. For "ab" there is
                    // no split; string2 stays empty and "ab" goes whole into the later slot.
                    if (s1.length() > 2) {
                        int index = s1.length() / 2;
                        string = s1.substring(0, index);
                        string2 = s1.substring(index);
                    }
                    // The split happens outside the lock because it only touches local strings.
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10054);
                        output.writeInt(959);
                        output.writeInt(3);
                        output.writeUTF(s);
                        output.writeUTF(string2);
                        output.writeUTF("devuser");
                        output.writeUTF(string);
                        output.writeUTF("Eden");
                        output.writeUTF(appType);
                        output.writeUTF(hash);
                        output.writeInt(0);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("sended setEventMask8 with version ").append(s).append(", hash: ").append(hash).append(", appTyp: ").append(appType);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendTimeRequest() {
        // run() uses this as the keep-alive ping, but any caller may post it too.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(30001);
                        output.writeInt(0);
                        // keepAliveServerCounter is read from the ChatManager singleton when the
                        // Runnable runs on the looper thread, not when sendTimeRequest is called.
                        // The ints and the empty string around it are fixed values.
                        output.writeInt(ChatManager.getInstance().keepAliveServerCounter);
                        output.writeInt(0);
                        output.writeInt(0);
                        output.writeUTF("");
                        output.writeInt(0);
                        output.writeInt(0);
                        output.flush();
                        StringBuilder stringbuilder3 = (new StringBuilder()).append("requesting time, keepAliveServerCounter: ").append(ChatManager.getInstance().keepAliveServerCounter);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPollPackets(final int packetCount, final long startTime, final int requestIndex, final int window, final int pollFlags, final int timeout) {
        // startTime is an epoch-millisecond timestamp compared with System.currentTimeMillis()
        // inside the lock. Time spent waiting in the handler queue therefore also counts toward
        // the offset.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        // one extra packet per 100 ms waited, at most 100
                        int min = Math.min(100, (int) ((System.currentTimeMillis() - startTime) / 100L));
                        output.writeShort(16713);
                        output.writeShort(11200);
                        // The adjusted count goes on the wire, not packetCount; the other four
                        // ints follow in parameter order.
                        output.writeInt(min + packetCount);
                        output.writeInt(requestIndex);
                        output.writeInt(window);
                        output.writeInt(pollFlags);
                        output.writeInt(timeout);
                        output.flush();
                        StringBuilder stringbuilder3 = (new StringBuilder()).append("polling ");
                        stringbuilder3.append(packetCount + min).append(" packets, offset is ");
                        stringbuilder3.append(min).append(" , requestIndex: ").append(requestIndex);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public final void sendHeartbeat() {
        // Code followed by a single zero short, with no other fields.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10050);
                        output.writeShort(0);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendLogon(final String s, final String s1, final String s2, final boolean l, final int i) {
        // Frame: code, the three strings in parameter order, the device hash from ChatManager, a
        // flags int and a zero int.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10000);
                        output.writeUTF(s);
                        output.writeUTF(s1);
                        output.writeUTF(s2);
                        DataOutputStream dataoutputstream = output;
                        ChatManager.getInstance();
                        // The device hash is fetched when the frame is written, on the looper
                        // thread.
                        dataoutputstream.writeUTF(ChatManager.getDeviceHash());
                        // Bit 0 is set when l is false and then OR-ed with i. With l=false and i=4
                        // the flags are 5; with l=true and i=4 they are 4; if i already has bit 0
                        // set, it stays set either way.
                        output.writeInt((l ? 0 : 1) | i);
                        output.writeInt(0);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("sended logon data for user(").append(s).append(") relogon(").append(l).append(") flogonFlags(0x").append(Integer.toHexString((l ? 0 : 1) | i)).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendLogout() {
        // Header and code only; this writes no session state and does not close the stream.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23380);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendSyncRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(11030);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPingRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(31100);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void requestLastMessage(final int messageId) {
        // messageId followed by a fixed zero int.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(17004);
                        output.writeInt(messageId);
                        output.writeInt(0);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("requested last mail message before id ").append(messageId);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void requestExtendedCardOffline(final Profile profile) {
        // Only the profile's name follows the code; profile.state appears only in the local log
        // text.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(12063);
                        output.writeUTF(profile.name);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("requested readExtendedCardOffline for user ").append(profile.name).append(", color: ").append(profile.state);
                    }
                } catch (Exception e) {
                    // On any failure, including a null stream, the profile's listeners still get
                    // their loaded notification, so code waiting on this profile hears back even
                    // though nothing was sent.
                    profile.notifyListenersLoaded();
                }
            }
        });
    }

    @Override
    public void sendMessage(final Profile profile, final Category categoryNodeStorable) {
        // slug, notes and description are read now, on the caller's thread. balance, name,
        // parentId, position and level are read later, when the Runnable runs, so changes made to
        // those fields in between reach the frame.
        final String url = categoryNodeStorable.slug;
        final String uid = categoryNodeStorable.notes;
        final String text = categoryNodeStorable.description;
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(13005);
                        // balance fills the first int slot of the message layout, which
                        // sendGameInvitation and sendMessageToAll reuse under the same code.
                        output.writeInt(profile.balance);
                        output.writeUTF(profile.name);
                        output.writeInt(categoryNodeStorable.parentId);
                        output.writeInt(categoryNodeStorable.position);
                        output.writeInt(categoryNodeStorable.level);
                        // text is written for every parentId. A second string is appended only for
                        // 41 and 27, so any other parentId ends the frame after text.
                        output.writeUTF(text);
                        // audio messages carry an audio id, attachment messages an attachment id
                        if (categoryNodeStorable.parentId == 41) {
                            output.writeUTF(url);
                            StringBuilder stringbuilder2 = (new StringBuilder()).append("requested sendMessage for user ").append(profile.name).append(" with audioId: ");
                            stringbuilder2.append(url).append(", text(").append(text).append(")");
                        } else if (categoryNodeStorable.parentId == 27) {
                            output.writeUTF(uid);
                            StringBuilder stringbuilder3 = (new StringBuilder()).append("requested sendMessage for user ").append(profile.name).append(" with attachmentId: ");
                            stringbuilder3.append(uid).append(", text(").append(text).append(")");
                        } else {
                            StringBuilder stringbuilder3 = (new StringBuilder()).append("requested sendMessage for user ").append(profile.name).append(", text(");
                            stringbuilder3.append(text).append(")");
                        }
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendGameInvitation(final Profile profile, final String s, final int gameType, final int i) {
        // Reuses the message code with 5, -1 and -1 in the three slots that sendMessage fills from
        // the category, then the string s and the ints gameType and i.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(13005);
                        output.writeInt(profile.balance);
                        output.writeUTF(profile.name);
                        output.writeInt(5);
                        output.writeInt(-1);
                        output.writeInt(-1);
                        output.writeUTF(s);
                        output.writeInt(gameType);
                        output.writeInt(i);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("requested sendGameInvitationMessage to user ").append(profile.name);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPartyRefresh() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23205);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPartyMessage(final String s, final int i) {
        // Fixed 4, then the text s, then the status i.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23203);
                        output.writeInt(4);
                        output.writeUTF(s);
                        output.writeInt(i);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("sendPartyMesage text: ").append(s).append(", status: ").append(i);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void requestPartyList() {
        // Opens like sendPartyMessage, with a fixed 4 and an empty string, but under its own code
        // and with no trailing int.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23201);
                        output.writeInt(4);
                        output.writeUTF("");
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendMessageToAll(final String s, final int i) {
        // Message code with -1 and an empty name in the slots where sendMessage puts the
        // recipient's balance and name. Then come 15, the receiver i, -1 and the text s.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(13005);
                        output.writeInt(-1);
                        output.writeUTF("");
                        output.writeInt(15);
                        output.writeInt(i);
                        output.writeInt(-1);
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendMessageToAll with receiver ").append(i);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendVkData(final Profile profile) {
        // Profile fields go out in a fixed order, with a zero int between maxAge and the display
        // name. getBio() and getDisplayName() are called on the looper thread when the frame is
        // written.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(12004);
                        output.writeUTF(profile.getBio());
                        output.writeInt(profile.minAge);
                        output.writeInt(profile.maxAge);
                        output.writeInt(0);
                        output.writeUTF(profile.getDisplayName());
                        // writeShort keeps only the low 16 bits of each int field written this
                        // way, so an int value of 70000 is sent as 4464. anchorIndex at the end
                        // goes out as a full int.
                        output.writeShort(profile.locationMode);
                        output.writeUTF(profile.countryCode);
                        output.writeShort(profile.selectedIndex);
                        output.writeShort(profile.hoversIndex);
                        output.writeShort(profile.lastIndex);
                        output.writeShort(profile.friendCount);
                        output.writeShort(profile.focusIndex);
                        output.writeShort(profile.dragIndex);
                        output.writeShort(profile.dropIndex);
                        output.writeInt(profile.anchorIndex);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("sendVK for user(").append(profile.name).append(") with location(");
                        stringbuilder.append(profile.getDisplayName()).append(") and mode(").append(profile.locationMode).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void deleteGalleryPicture(final int index) {
        // index is written as a short, so only its low 16 bits are sent.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(12100);
                        output.writeShort(index);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("deletePictureInGallery (");
                        stringbuilder1.append(index).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void setMobileLocation(final boolean flag, final double latitude, final double longitude, final String s, final String s1) {
        // Frame: code, the flag as 1 or 0, the two scaled coordinates, then s and s1.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    // coordinates are sent as micro degrees
                    int i = (int) (1000000D * latitude);
                    // The cast truncates toward zero: latitude 48.5 becomes 48500000 and longitude
                    // -2.25 becomes -2250000. Values within ±180 degrees stay inside the int range
                    // after scaling.
                    int j = (int) (1000000D * longitude);
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10950);
                        output.writeInt(flag ? 1 : 0);
                        output.writeInt(i);
                        output.writeInt(j);
                        output.writeUTF(s);
                        output.writeUTF(s1);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("mobileSetLocation (");
                        // myNickname is used only for the log text built here.
                        StringBuilder stringbuilder4 = stringbuilder1.append(ChatManager.getInstance().myNickname).append(") enabled: ");
                        stringbuilder4.append(flag).append(" (").append(s1).append(", ").append(s).append("), ").append(i).append(", ").append(j);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendFlushRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(12013);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendValueSetting(final int value) {
        // Header, code and the int value as given.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23180);
                        output.writeInt(value);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendBooleanSetting(final boolean value) {
        // The boolean goes out as a four-byte int, 1 or 0, not as a single byte.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23170);
                        output.writeInt(value ? 1 : 0);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendSupportMail(final String s) {
        // The caller's text s is the only variable field. It follows a fixed sender name, two
        // fixed address strings and a fixed subject line.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(17003);
                        output.writeUTF("supportuser");
                        output.writeUTF("support@mail.example");
                        output.writeUTF("support@mail.example");
                        output.writeUTF("Mobile android problem");
                        output.writeUTF(s);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendCredentials(final String s, final String s1) {
        // Both strings are written as given, in parameter order, with no transformation.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(15109);
                        output.writeUTF(s);
                        output.writeUTF(s1);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendInsertBuddy(final String s) {
        // Buddy name, then a fixed literal that the delete, block and ranking frames also write,
        // then an empty string.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23130);
                        output.writeUTF(s);
                        output.writeUTF("Eden");
                        output.writeUTF("");
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended insertBuddy(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendDeleteBuddyNew(final String s, final String s1) {
        // s1 is written before s, the reverse of the parameter order.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23152);
                        output.writeUTF(s1);
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended deleteBuddyNew(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendDeleteBuddy(final String s) {
        // Same name and literal as sendInsertBuddy, under another code and without the trailing
        // empty string.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23131);
                        output.writeUTF(s);
                        output.writeUTF("Eden");
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended deleteBuddy(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendAcceptBuddy(final String s, final String s1, final boolean accepted) {
        // s, s1, the accepted flag as 1 or 0, and a trailing empty string.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23151);
                        output.writeUTF(s);
                        output.writeUTF(s1);
                        output.writeInt(accepted ? 1 : 0);
                        output.writeUTF("");
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("sended acceptBuddyNew(").append(s).append(", ").append(s1).append(", ");
                        stringbuilder2.append(accepted).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendMail(final String s, final String s1, final String s2, final boolean flag) {
        // An empty string sits between s and s1, and flag follows s2 as 1 or 0.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(17008);
                        output.writeUTF(s);
                        output.writeUTF("");
                        output.writeUTF(s1);
                        output.writeUTF(s2);
                        output.writeInt(flag ? 1 : 0);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended writeMail(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendDeleteMail(final int index) {
        // Indexes of 0 or below post nothing, so no frame is written for them.
        if (index > 0)
            handler.post(new Runnable() {
                public final void run() {
                    try {
                        synchronized (output) {
                            output.writeShort(16713);
                            output.writeShort(17007);
                            output.writeInt(index);
                            output.flush();
                            StringBuilder stringbuilder1 = (new StringBuilder()).append("sended deleteMail(").append(index).append(")");
                        }
                    } catch (Exception e) {
                    }
                }
            });
    }

    @Override
    public final void requestPaysafeUrl(final int amount) {
        // amount as an int followed by a zero short.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10110);
                        output.writeInt(amount);
                        output.writeShort(0);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended getPaysafeURL amount(").append(amount).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendSetPrePassword(final String s, final String s1) {
        // Both strings are written in parameter order; the log text built afterward also contains
        // them.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10990);
                        output.writeUTF(s);
                        output.writeUTF(s1);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended setPrePassword password(").append(s).append(") and email(").append(s1).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void requestPossibleDates(final int kind) {
        // kind followed by a fixed 3.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18020);
                        output.writeInt(kind);
                        output.writeInt(3);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("requested possible dates with kind(").append(kind).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPossibleDateStatus(final String s, final int i) {
        // The name s and then the int status i.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18021);
                        output.writeUTF(s);
                        output.writeInt(i);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("setPossibleDateStatus for user(").append(s).append(") with status: ").append(i);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void deleteDate(final String s) {
        // Only the name string follows the code.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18026);
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("deleteDate for user(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendDateAnswer(final String s, final boolean accepted) {
        // The name, then accepted as 1 or 0.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18023);
                        output.writeUTF(s);
                        output.writeInt(accepted ? 1 : 0);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("answerDateRequest for user(").append(s).append(") with accepted: ").append(accepted);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPasswordRequest(final String s) {
        // Only the given string follows the code.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(15160);
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("requestPasswordByEmail for email(").append(s).append(")");
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public final void sendUnblockUser(final String s) {
        // The name is upper-cased with the default locale before sending, so "abc" goes out as
        // "ABC". It is followed by the same fixed literal that the block frame uses.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23141);
                        output.writeUTF(s.toUpperCase());
                        output.writeUTF("Eden");
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("removeUserFromBlockedList user(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendBlockUser(final String s, final int id, final int messageType) {
        StringBuilder stringbuilder2 = (new StringBuilder()).append("addUserToBlockedList: user(").append(s).append(") with id ").append(id);
        StringBuilder stringbuilder4 = stringbuilder2.append(", messageTyp: ").append(messageType);
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23140);
                        // The block frame is the upper-cased name, the fixed literal, an empty
                        // string and id.
                        output.writeUTF(s.toUpperCase());
                        output.writeUTF("Eden");
                        output.writeUTF("");
                        output.writeInt(id);
                        // a positive message type also reports the user
                        if (messageType > 0) {
                            // The report is a second full frame with its own header, written under
                            // the same lock and flushed together with the block frame, so no other
                            // request can land between the two. It carries the name as given, not
                            // upper-cased, and messageType as a short.
                            output.writeShort(16713);
                            output.writeShort(22040);
                            output.writeUTF(s);
                            output.writeShort(messageType);
                            output.writeInt(id);
                            StringBuilder stringbuilder1 = (new StringBuilder()).append("addUserToBlockedList reported user(").append(s).append(") with id ");
                            stringbuilder1.append(id).append(", messageTyp: ").append(messageType);
                        }
                        output.flush();
                        StringBuilder stringbuilder8 = (new StringBuilder()).append("addUserToBlockedList user(").append(s).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void disconnect() {
        // Header and request code only, followed by closing the connection service.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10016);
                        output.flush();
                    }
                    // close() runs only after the frame has been written and flushed. If writing
                    // throws, including on a null stream, the catch skips the close.
                    ConnectionService.getInstance().close();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPingStatus() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10411);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendStatusUpdate() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10412);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void requestMyPlayerRanking(final String s1, final int id) {
        // s1, the fixed literal, id, then the user's own nickname, which is read from ChatManager
        // when the frame is written.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(32043);
                        output.writeUTF(s1);
                        output.writeUTF("Eden");
                        output.writeInt(id);
                        output.writeUTF(ChatManager.getInstance().myNickname);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("getGetMyPlayerRanking, gameId: ").append(id);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendServiceRequest(final String serviceName, final int serviceId, final int requestId, final ByteArrayOutputStream byteArrayOutputStream) {
        // The payload bytes are taken on the caller's thread, so anything written to the buffer
        // after this call is not sent.
        final byte data[] = byteArrayOutputStream.toByteArray();
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(26001);
                        output.writeUTF(serviceName);
                        output.writeInt(serviceId);
                        output.writeInt(requestId);
                        // The length goes out as a short, so only payloads under 65536 bytes
                        // announce their true size; a 70000-byte payload would be announced as
                        // 4464 while all 70000 bytes follow.
                        output.writeShort(data.length);
                        output.write(data);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sended sendServiceRequest(").append(serviceId).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendPlayerRanking(final String s, final int i, final int i1, final int i2, final String s1) {
        // s, the fixed literal, i, the user's own nickname, i1, i2 and the comment s1, in that
        // order.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(32041);
                        output.writeUTF(s);
                        output.writeUTF("Eden");
                        output.writeInt(i);
                        output.writeUTF(ChatManager.getInstance().myNickname);
                        output.writeInt(i1);
                        output.writeInt(i2);
                        output.writeUTF(s1);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendPlayerRankingForPlayer ").append(s).append(", ranking: ");
                        stringbuilder1.append(i1).append(", diff: ").append(i2).append(", comment: ").append(s1);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void requestPlayerRankings(final String s) {
        // s is written twice, once on each side of the fixed literal, followed by the fixed ints 0
        // and 30.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(32050);
                        output.writeUTF(s);
                        output.writeUTF("Eden");
                        output.writeUTF(s);
                        output.writeInt(0);
                        output.writeInt(30);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendGetPlayerRankings for ").append(s);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendClearRanking() {
        // Fixed Integer.MAX_VALUE and 50, with no caller input.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(31102);
                        output.writeInt(0x7fffffff);
                        output.writeShort(50);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendAckRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(15032);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void registerCreditCard(final String creditCardNumber, final String cardOwner, final short cardType, final short expire, final String version, final short value) {
        // The caller's values fill only some slots of a fixed-length layout: owner, number,
        // version and the three trailing shorts. Every other slot is an empty string, a zero short
        // or a zero byte.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23393);
                        output.writeUTF("");
                        output.writeUTF(cardOwner);
                        output.writeUTF(creditCardNumber);
                        output.writeUTF("");
                        output.writeShort(0);
                        // write(0) emits one byte, unlike the two-byte writeShort before it.
                        output.write(0);
                        output.write(0);
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF(version);
                        output.writeUTF("");
                        // cardType, expire and value are already shorts, so they go out unchanged.
                        output.writeShort(cardType);
                        output.writeShort(expire);
                        output.writeShort(value);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("registerCreditCard2 with amount: ").append(value);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    public final void chargeCreditCard(final String creditCardNumber, final String cardOwner, final short cardType, final short expire, final String version, final short value) {
        // Same layout as registerCreditCard under another code, plus one trailing zero short, so a
        // charge frame is two bytes longer.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23412);
                        output.writeUTF("");
                        output.writeUTF(cardOwner);
                        output.writeUTF(creditCardNumber);
                        output.writeUTF("");
                        output.writeShort(0);
                        output.write(0);
                        output.write(0);
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF("");
                        output.writeUTF(version);
                        output.writeUTF("");
                        output.writeShort(cardType);
                        output.writeShort(expire);
                        output.writeShort(value);
                        output.writeShort(0);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("chargeCreditCard2 with amount: ").append(value);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendCardStatus() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(23389);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendGooglePlayRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10801);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendGooglePlayCheck() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10804);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendUsedGooglePlayPayload(final String orderId, final String developerPayload) {
        // orderId, then developerPayload, both as given.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10805);
                        output.writeUTF(orderId);
                        output.writeUTF(developerPayload);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("sendUsedGooglePlayPayload: ").append(orderId).append(", sku: ");
                        String s = developerPayload;
                        stringbuilder2.append(s);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void submitGooglePlayPurchase(final Purchase purchase) {
        // The Purchase fields go out in a fixed order: purchaseTime as an eight-byte long,
        // purchaseState as an int and the rest as writeUTF strings. A null string field makes
        // writeUTF throw, and the catch ends the frame there.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10802);
                        output.writeUTF(purchase.itemType);
                        output.writeUTF(purchase.orderId);
                        output.writeUTF(purchase.packageName);
                        output.writeUTF(purchase.sku);
                        output.writeLong(purchase.purchaseTime);
                        output.writeInt(purchase.purchaseState);
                        output.writeUTF(purchase.developerPayload);
                        output.writeUTF(purchase.purchaseToken);
                        output.writeUTF(purchase.originalJson);
                        output.writeUTF(purchase.signature);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("submitGooglePlayPurchase with ItemType: ");
                        StringBuilder stringbuilder4 = stringbuilder1.append(purchase.itemType);
                        StringBuilder stringbuilder5 = (new StringBuilder()).append("submitGooglePlayPurchase with OrderId: ");
                        StringBuilder stringbuilder7 = stringbuilder5.append(purchase.orderId);
                        StringBuilder stringbuilder8 = (new StringBuilder()).append("submitGooglePlayPurchase with PackageName: ");
                        StringBuilder stringbuilder10 = stringbuilder8.append(purchase.packageName);
                        StringBuilder stringbuilder11 = (new StringBuilder()).append("submitGooglePlayPurchase with Sku: ");
                        StringBuilder stringbuilder13 = stringbuilder11.append(purchase.sku);
                        StringBuilder stringbuilder14 = (new StringBuilder()).append("submitGooglePlayPurchase with PurchaseTime: ");
                        StringBuilder stringbuilder16 = stringbuilder14.append(purchase.purchaseTime);
                        StringBuilder stringbuilder17 = (new StringBuilder()).append("submitGooglePlayPurchase with PurchaseState: ");
                        StringBuilder stringbuilder19 = stringbuilder17.append(purchase.purchaseState);
                        StringBuilder stringbuilder20 = (new StringBuilder()).append("submitGooglePlayPurchase with DeveloperPayload: ");
                        StringBuilder stringbuilder22 = stringbuilder20.append(purchase.developerPayload);
                        StringBuilder stringbuilder23 = (new StringBuilder()).append("submitGooglePlayPurchase with OriginalJson: ");
                        StringBuilder stringbuilder25 = stringbuilder23.append(purchase.originalJson);
                        StringBuilder stringbuilder26 = (new StringBuilder()).append("submitGooglePlayPurchase with Signature: ");
                        stringbuilder26.append(purchase.signature);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void clearMessage(final int id) {
        // The message id as a single int.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(13015);
                        output.writeInt(id);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("clearMessageOnServer with id ").append(id);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendServerConfigRequest() {
        // Posts a ServerConfigRequest instead of an anonymous Runnable. It reaches output through
        // this instance and locks the same stream, so it is ordered with the other frames.
        handler.post(new ServerConfigRequest(this));
    }

    @Override
    public final void sendUserSanctionRemove(final Profile profile) {
        // Only the profile's balance follows the code; the name appears only in the log text.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(22006);
                        output.writeInt(profile.balance);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendUserSanctionRemove: user ").append(profile.name).append(" with id ").append(profile.balance);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendUserSanctionTerminate(final Profile profile) {
        // Same single-int layout as sendUserSanctionRemove under its own code.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(22005);
                        output.writeInt(profile.balance);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendUserSanctionTerminate: user ").append(profile.name).append(" with id ").append(profile.balance);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void checkLogonName(final String s) {
        // Only the name to check follows the code.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10155);
                        output.writeUTF(s);
                        output.flush();
                        StringBuilder stringbuilder = (new StringBuilder()).append("checkLogonNameAvaible: name ").append(s);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendSessionRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(12035);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendEnableCountryMatch(final boolean enabled) {
        // The boolean goes out as an int, 1 or 0.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(12131);
                        output.writeInt(enabled ? 1 : 0);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendEnableCountryMatch: ").append(enabled);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendGetNextArticle(final int i, final int j) {
        // The rubric i is sent one higher than given, so 0 goes out as 1; j follows unchanged.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18001);
                        output.writeInt(i + 1);
                        output.writeInt(j);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("sendGetNextArticle with rubric ").append(i).append(", lastArticleId: ").append(j);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendCreateNewsArticle(final int i, final String s) {
        // Same +1 shift on the rubric, so rubric 2 goes out as 3. The text s sits between two
        // empty strings.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18000);
                        output.writeInt(i + 1);
                        output.writeUTF("");
                        output.writeUTF(s);
                        output.writeUTF("");
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("createNewsPaperArticle with rubric ").append(i).append(", text: ").append(s);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendSuperSonicStatus(final String user) {
        // Only the user string follows the code.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10320);
                        output.writeUTF(user);
                        output.flush();
                        StringBuilder stringbuilder1 = (new StringBuilder()).append("sendGetSuperSonicStatus: (").append(user).append(")");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendSuperSonicCreditsUse(final SuperSonicButtonEntry entry) {
        // entry.priority, then entry.order, both read when the Runnable runs on the looper thread.
        handler.post(new Runnable() {

            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10323);
                        output.writeInt(entry.priority);
                        output.writeInt(entry.order);
                        output.flush();
                        StringBuilder stringbuilder2 = (new StringBuilder()).append("sendSuperSonicCreditsUse: list(");
                        int priority = entry.priority;
                        StringBuilder stringbuilder5 = stringbuilder2.append(priority).append("), index(");
                        int order = entry.order;
                        stringbuilder5.append(order).append(")");

                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendArticleListRequest() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(18009);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendDeviceInfo() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10053);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendAppStart() {
        // Header and request code only, with no payload.
        handler.post(new Runnable() {
            public final void run() {
                try {
                    synchronized (output) {
                        output.writeShort(16713);
                        output.writeShort(10753);
                        output.flush();
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public final void sendGcmToken(final String token) {
        // Only the token string follows the code.
        handler.post(new Runnable() {
                public final void run() {
                    try {
                        synchronized (output) {
                            output.writeShort(16713);
                            output.writeShort(10942);
                            output.writeUTF(token);
                            output.flush();
                            StringBuilder stringbuilder1 = (new StringBuilder()).append("sendGCMToken: ").append(token);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        );
    }
}

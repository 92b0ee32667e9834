/*
 * EdenRequestSender.sendServerConfigRequest posts this onto its looper thread. It writes one
 * frame: the header, its code and configType, which is fixed at 1, while locking the sender's
 * current stream like the sender's own writers do.
 */
package de.jaltavik.mobile.android.base.eden;

/** Requests the server configuration of type 1. */
final class ServerConfigRequest implements Runnable {

    final int configType;
    final EdenRequestSender outer;

    ServerConfigRequest(final EdenRequestSender edenRequestSender) {
        super();
        outer = edenRequestSender;
        configType = 1;
    }

    @Override
    public final void run() {
        try {
            // A null stream throws here, and the catch drops the request.
            synchronized (outer.output) {
                outer.output.writeShort(16713);
                outer.output.writeShort(10051);
                outer.output.writeInt(configType);
                outer.output.flush();
                StringBuilder stringbuilder1 = (new StringBuilder()).append("sendGetServerConfig with configType ").append(configType);
            }
        } catch (Exception e) {
        }
    }
}

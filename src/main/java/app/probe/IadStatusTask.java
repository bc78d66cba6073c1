/*
 * Sends GET /iad_status.stm to port 80 of the given host through SocketRequestTask and delivers
 * the raw response to the handler as message 98.
 */
package app.probe;

import android.os.Handler;

/**
 * Queries the status of the IAD module by invoking
 * <code>iad_status.stm</code> on the given host.
 */
public class IadStatusTask extends SocketRequestTask {
    public IadStatusTask(final Handler handler,
                         final String host) {
        super(handler, host);
    }

    @Override
    StringBuilder buildRequestHeader() {
        // This line is added after the base headers; run appends the blank line that ends the
        // header block.
        return super.buildRequestHeader()
                .append("Content-Type: text/html").append("\r\n");
    }

    @Override
    int getMessageType() {
        return 98;
    }

    @Override
    String getMethod() {
        return "GET";
    }

    @Override
    int getPort() {
        return 80;
    }

    @Override
    String getPath() {
        return "/iad_status.stm";
    }
}

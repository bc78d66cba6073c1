/*
 * Base for tasks that send one hand-built HTTP/1.1 request over a raw TCP socket and hand the full
 * response text to the handler. Subclasses supply the port, path, method and message type, and may
 * extend buildRequestHeader. run adds the blank line that ends the header, so anything appended
 * after a subclass's own blank line becomes the body. run makes one attempt, whether the exchange
 * succeeds or throws IOException, then posts getMessageType() with whatever was read, or an empty
 * string if nothing was.
 */
package app.probe;

import android.os.Handler;

import com.tm.util.DataCodec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends a HTTP request to a host by means of a TCP socket.
 */
abstract class SocketRequestTask extends CancellableTask {
    private final String host;
    private final Handler handler;
    /**
     * interrupt only stops run if it lands before the loop's first check; an exchange in progress
     * is not aborted.
     */
    private boolean running = true;

    SocketRequestTask(Handler handler, String host) {
        this.handler = handler;
        this.host = host;
    }

    abstract int getPort();
    abstract String getPath();
    abstract String getMethod();

    /**
     * Retrieves the message type used to deliver the response to the handler.
     * @return the message type.
     */
    abstract int getMessageType();

    /**
     * Interrupts the current task.
     */
    @Override
    public void interrupt() {
        running = false;
    }

    /**
     * Build the required http header.
     * @return the request header string builder.
     */
    StringBuilder buildRequestHeader() {
        // With path /iad_status.stm on port 80, the first lines read GET /iad_status.stm HTTP/1.1
        // and Host: host:80. Connection: close lets the server end the stream, which the read loop
        // waits for.
        return new StringBuilder()
                .append(getMethod()).append(" ")
                .append(getPath()).append(" ").append("HTTP/1.1").append("\r\n")
                .append("Host: ").append(host).append(":").append(getPort()).append("\r\n")
                .append("Connection: close").append("\r\n")
                .append("Accept: */*").append("\r\n");
    }

    /**
     * Runs the task.
     */
    @Override
    public void run() {
        final String httpRequest = buildRequestHeader()
                .append("\r\n")
                .toString();
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = null;
        OutputStream os = null;
        Socket socket;

        while (this.running) {
            socket = new Socket();

            try {
                // A 2000 ms read timeout makes a stalled read throw, which lands in the
                // IOException branch while the bytes read so far stay in baos.
                socket.setSoTimeout(2000);
                socket.connect(new InetSocketAddress(host, getPort()), 2000);
                socket.setReceiveBufferSize(8192);
                socket.setKeepAlive(false);

                is = socket.getInputStream();
                os = socket.getOutputStream();

                // getBytes uses the platform default charset.
                os.write(httpRequest.getBytes());
                os.flush();

                byte[] buffer = new byte[1024];
                int read = is.read(buffer);

                while (read > 0) {
                    baos.write(buffer, 0, read);
                    read = is.read(buffer);
                }

                this.running = false;
            } catch (IOException e) {
                this.running = false;
            } finally {
                DataCodec.closeQuietly(is);
                DataCodec.closeQuietly(os);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Extract response
        final String output = baos.toString();

        // Close output stream
        DataCodec.closeQuietly(baos);

        // Notify handler
        handler.obtainMessage(getMessageType(), output).sendToTarget();
    }
}

/*
 * Runs the ping or ping6 binary as a child process and returns its printed text. runPing and
 * runPing6 return null when the binary's file is missing; otherwise they build a command line for
 * execute, which starts the process through the injected Runtime and hands it to
 * readProcessOutput. That reader always closes its streams and destroys the process, and
 * exceptions from exec propagate unchecked.
 */
package ping;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;

/*
 * Runs ping/ping6 via Runtime.exec.
 */
public final class ShellPingRunner implements PingCommandRunner {
    private final Runtime runtime;

    public ShellPingRunner(Runtime runtime) {
        Intrinsics.checkNotNullParameter(runtime, "runtime");
        this.runtime = runtime;
    }

    /* Reads ping output from the provided process into a string.
     * First reads from stderr; if blank then reads from stdout.
     */
    private final String readProcessOutput(Process ipAddrProcess) {
        // Reading stderr to its end blocks until the process closes it; each line is kept with a
        // trailing newline.
        StringBuilder outputStream = new StringBuilder();
        BufferedReader err = null;
        BufferedReader inStream = null;
        try {
            try {
                err = new BufferedReader(new InputStreamReader(ipAddrProcess.getErrorStream()));
                while (true) {
                    String line = err.readLine();
                    if (line == null) {
                        break;
                    }
                    outputStream.append(line).append("\n");
                }
                String it = outputStream.toString();
                Intrinsics.checkNotNullExpressionValue(it, "outputStream.toString()");
                // stdout is read only when stderr held nothing but whitespace, so any error text
                // replaces the normal output.
                if (kotlin.text.StringsKt.isBlank(it)) {
                    inStream = new BufferedReader(new InputStreamReader(ipAddrProcess.getInputStream()));
                    while (true) {
                        String line = inStream.readLine();
                        if (line == null) {
                            break;
                        }
                        outputStream.append(line).append("\n");
                    }
                }
            } catch (Exception e) {
                // A read failure is printed and whatever text was collected so far is still
                // returned.
                e.printStackTrace();
            }
            String output = outputStream.toString();
            Intrinsics.checkNotNullExpressionValue(output, "outputStream.toString()");
            return output;
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    // Close failed
                }
            }

            if (err != null) {
                try {
                    err.close();
                } catch (IOException e) {
                    // Close failed
                }
            }

            // The returned string is computed before this cleanup; destroy ends the process even
            // if its output was not fully read.
            try {
                ipAddrProcess.getInputStream().close();
            } catch (IOException e) {
                // Close failed
            }
            ipAddrProcess.destroy();
        }
    }

    @Override
    public String runPing(String dst, int ttl, int waitTime, int timeout) {
        Intrinsics.checkNotNullParameter(dst, "destination");
        boolean exists = this.commandExists("ping");
        // Example: dst "host", ttl 5, waitTime 1, timeout 2 gives "/system/bin/ping -n -c 1 -t 5
        // -W 2 host", that is numeric output, packet count, TTL and reply timeout.
        return exists ? execute("/system/bin/ping -n -c " + waitTime + " -t " + ttl + " -W " + timeout + ' ' + dst) : null;
    }

    @Override
    public String runPing6(String dst, int ttl, int waitTime, int timeout) {
        Intrinsics.checkNotNullParameter(dst, "destination");
        boolean exists = this.commandExists("ping6");
        return exists ? execute("/system/bin/ping6 -n -c " + waitTime + " -t " + ttl + " -W " + timeout + ' ' + dst) : null;
    }

    public String execute(String command) {
        try {
            Intrinsics.checkNotNullParameter(command, "command");
            // exec's checked IOException is rethrown as is; PingService calls these runners
            // outside its try, so it reaches ping's caller.
            Process ipAddrProcess = this.runtime.exec(command);
            Intrinsics.checkNotNullExpressionValue(ipAddrProcess, "mIpAddrProcess");
            return readProcessOutput(ipAddrProcess);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean commandExists(String commandName) {
        Intrinsics.checkNotNullParameter(commandName, "command");
        // File collapses the doubled slashes, so this checks /system/bin/<name>; only existence is
        // tested, not permission to run.
        return (new File("//system//bin//" + commandName)).exists();
    }

    // Default-argument constructor: bit 0 of the mask selects Runtime.getRuntime()
    public ShellPingRunner(Runtime runtime, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? Runtime.getRuntime() : runtime);
    }

    // Rethrows the exception from exec without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics erase T, so the original throwable is thrown unchanged; the RuntimeException
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}

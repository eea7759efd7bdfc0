/*
 * Exposes named PerformanceTimers through telnet commands registered under the name "timers". The
 * commands start timers for a number of timings, read their recorded start and stop samples, dump
 * the samples as tab-separated text to a file, and list all registered timers with their status.
 * handleCommand checks the argument count for each command, wraps the per-timer replies between
 * startCommand and endCommand, and falls back to a syntax error when no branch matched. Timers are
 * looked up by name in PerformanceTimers on each call. A name that is not found produces an error
 * entry for that name, while the other names in the same command are still handled.
 */
package com.milador.telnet;

import com.milador.util.PerformanceTimer;
import com.milador.util.PerformanceTimers;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;

public class PerformanceTimerProxy
implements CommandHandler
{
    /**
     * Registers one instance with TelnetServerSession under the name "timers".
     */
    static final void register()
    {
        PerformanceTimerProxy handler = new PerformanceTimerProxy();
        TelnetServerSession.registerCommandHandler("timers", handler);
    }

    public final String[] getCommands()
    {
        return (new String[] {
            "start", "startall", "read", "readall", "dump", "list"
        });
    }

    public final String handleCommand(ResultFormatter rf, String cmd, String args[])
    {
        String result = null;
        if (cmd.equals("start"))
        {
            // The last argument is the number of timings and every earlier one is a timer name, so
            // at least two arguments are needed. Example: "start a b 5" starts a and b with 5
            // timings each.
            if (args.length > 1)
            {
                StringBuffer sb = new StringBuffer("");
                sb.append(rf.startCommand("timers.start"));
                for (int i = 0; i < args.length - 1; i++)
                    sb.append(handleStartCommand(rf, args[i], args[args.length - 1]));

                sb.append(rf.endCommand());
                result = sb.toString();
            }
        } else
        if (cmd.equals("startall"))
        {
            // The single argument is the number of timings, applied to every registered timer. The
            // reply reuses the timers.start tag.
            if (args.length == 1)
            {
                Iterator iter = PerformanceTimers.getAll();
                StringBuffer sb = new StringBuffer("");
                sb.append(rf.startCommand("timers.start"));
                for (int i = 0; iter.hasNext(); i++)
                    sb.append(handleStartCommand(rf, ((PerformanceTimer)iter.next()).getName(), args[0]));

                sb.append(rf.endCommand());
                result = sb.toString();
            }
        } else
        if (cmd.equals("read"))
        {
            // Each argument is a timer name and gets its own Timer block in the reply.
            if (args.length > 0)
            {
                StringBuffer sb = new StringBuffer("");
                sb.append(rf.startCommand("timers.read"));
                for (int i = 0; i < args.length; i++)
                    sb.append(handleReadCommand(rf, args[i]));

                sb.append(rf.endCommand());
                result = sb.toString();
            }
        } else
        if (cmd.equals("readall"))
        {
            if (args.length == 0)
            {
                Iterator iter = PerformanceTimers.getAll();
                StringBuffer sb = new StringBuffer("");
                sb.append(rf.startCommand("timers.read"));
                for (int i = 0; iter.hasNext(); i++)
                    sb.append(handleReadCommand(rf, ((PerformanceTimer)iter.next()).getName()));

                sb.append(rf.endCommand());
                result = sb.toString();
            }
        } else
        if (cmd.equals("dump"))
        {
            // The last argument is the output file and every earlier one is a timer name. Only the
            // first timer (i is 0) truncates the file; later timers append. Example: "dump a b
            // out.txt" rewrites out.txt with a's header and rows, then appends b's header and rows
            // on the following lines.
            if (args.length > 1)
            {
                StringBuffer sb = new StringBuffer("");
                sb.append(rf.startCommand("timers.dump"));
                for (int i = 0; i < args.length - 1; i++)
                    sb.append(handleDumpCommand(rf, args[i], args[args.length - 1], i > 0));

                sb.append(rf.endCommand());
                result = sb.toString();
            }
        } else
        if (cmd.equals("list"))
            if (args.length == 0)
                result = handleListCommand(rf);
        // The reply names "timers" rather than the subcommand, and an unknown subcommand gets an
        // empty help line.
        if (result == null)
            result = rf.errorCommand("timers", "Correct syntax: " + getHelpLine(cmd));
        return result;
    }

    /**
     * Returns an error before opening the file when the timer is unknown or its report is null, so
     * nothing is written in those cases.
     */
    private final String handleDumpCommand(ResultFormatter rf, String name, String fileName, boolean append)
    {
        PerformanceTimer timer = PerformanceTimers.get(name);
        if (timer == null)
            return rf.errorCommand("timers.dump", "Timer '" + name + "' not found");
        long report[][] = timer.getReport();
        if (report == null)
            return rf.errorCommand("timers.dump", "Timer '" + name + "' never started");
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try
        {
            fos = new FileOutputStream(fileName, append);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            // Rows begin with a newline rather than ending with one, so the file has no trailing
            // newline. This leading newline puts an appended header on a line of its own.
            if (append)
                bw.write("\n");
            bw.write("start\tstop\tdiff\tmean");
            long tot = 0L;
            int i = 0;
            do
            {
                if (i >= report.length)
                    break;
                // Each report row holds a start and a stop value. diff is stop minus start, and
                // mean is the running average of the diffs so far, using integer division.
                // Example: rows (100,130) and (200,245) give diffs 30 and 45 and means 30 and 37.
                long diff = report[i][1] - report[i][0];
                tot += diff;
                bw.write("\n" + report[i][0] + "\t" + report[i][1] + "\t" + diff + "\t" + tot / (long)(i + 1));
                i++;
            } while (true);
            // a write that fails here is reported, not lost in close
            bw.flush();
        }
        catch (Exception e)
        {
            return rf.errorCommand("timers.dump", e.getMessage());
        }
        finally
        {
            // Closing the BufferedWriter also closes the stream beneath it; any error on close is
            // ignored, and the reply already chosen is kept.
            try
            {
                if (bw != null)
                    bw.close();
            }
            catch (Exception exception) { }
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (Exception exception1) { }
        }
        return rf.successCommand("timers.dump", "Timer " + name + " written to " + fileName);
    }

    /**
     * A timer that is not found, or a size that is not an integer, yields an error row and nothing
     * is started. Otherwise the timer starts for size timings, and the row shows its start time
     * and its new status.
     */
    private final String handleStartCommand(ResultFormatter rf, String name, String sizeString)
    {
        int size = 10;
        PerformanceTimer timer = PerformanceTimers.get(name);
        if (timer == null)
            return rf.addResult("Timer", "error", "Timer '" + name + "' not found");
        try
        {
            size = Integer.parseInt(sizeString);
        }
        catch (NumberFormatException e)
        {
            return rf.addResult("Timer", new String[] {
                "name", "error", "status"
            }, new String[] {
                name, "size must be an integer", getTimerStatusString(timer)
            });
        }
        timer.startTiming(size);
        return rf.addResult("Timer", new String[] {
            "name", "startTime", "status"
        }, new String[] {
            name, "" + timer.getStartTime(), getTimerStatusString(timer)
        });
    }

    /**
     * The Timer block is opened with startResult and closed with endResult, so the Sample rows
     * nest inside it. A timer whose report is null gets only its name, start time and status.
     */
    private final String handleReadCommand(ResultFormatter rf, String name)
    {
        PerformanceTimer timer = PerformanceTimers.get(name);
        if (timer == null)
            return rf.addResult("Timer", "error", "Timer '" + name + "' not found");
        long report[][] = timer.getReport();
        String reportString = rf.startResult("Timer", new String[] {
            "name", "startTime", "status"
        }, new String[] {
            name, "" + timer.getStartTime(), getTimerStatusString(timer)
        });
        if (report != null)
        {
            long tot = 0L;
            String attributes[] = {
                "start", "stop", "diff", "mean"
            };
            String values[] = new String[4];
            reportString = reportString + rf.addInfoLine("start\tstop\tdiff\tmean");
            // Samples use the same running mean as handleDumpCommand. The values array is refilled
            // for each row before addResult is called.
            for (int i = 0; i < report.length; i++)
            {
                long diff = report[i][1] - report[i][0];
                tot += diff;
                values[0] = "" + report[i][0];
                values[1] = "" + report[i][1];
                values[2] = "" + diff;
                values[3] = "" + tot / (long)(i + 1);
                reportString = reportString + rf.addResult("Sample", attributes, values);
            }

        }
        reportString = reportString + rf.endResult("Timer");
        return reportString;
    }

    private final String handleListCommand(ResultFormatter rf)
    {
        Iterator timers = PerformanceTimers.getAll();
        String res = "";
        // The loop initializer writes the command header and info line; each pass then adds one
        // row with a timer's name and status.
        for (res = rf.startCommand("timers.list") + rf.addInfoLine("Registered timers:"); timers.hasNext();)
        {
            PerformanceTimer timer = (PerformanceTimer)timers.next();
            res = res + rf.addResult("Timer", new String[] {
                "name", "status"
            }, new String[] {
                timer.getName(), getTimerStatusString(timer)
            });
        }

        res = res + rf.endCommand();
        return res;
    }

    /**
     * Status 0 is shown as stopped and 1 as running; any other value is shown with its number.
     */
    private final String getTimerStatusString(PerformanceTimer timer)
    {
        switch (timer.getStatus())
        {
        case 0:
            return "stopped";

        case 1:
            return "running";
        }
        return "unknown (" + timer.getStatus() + ")";
    }

    /**
     * Returns the syntax line used in the error reply from handleCommand; an unknown subcommand
     * gives an empty string.
     */
    public final String getHelpLine(String cmd)
    {
        if (cmd.equals("start"))
            return "timers.start timername [timername] numtimings";
        if (cmd.equals("read"))
            return "timers.read timername [timername]";
        if (cmd.equals("startall"))
            return "timers.startall numtimings";
        if (cmd.equals("readall"))
            return "timers.readall";
        if (cmd.equals("list"))
            return "timers.list";
        if (cmd.equals("dump"))
            return "timers.dump timername [timername] filename";
        else
            return "";
    }
}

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
        if (result == null)
            result = rf.errorCommand("timers", (new StringBuffer()).append("Correct syntax: ").append(getHelpLine(cmd)).toString());
        return result;
    }

    private final String handleDumpCommand(ResultFormatter rf, String name, String fileName, boolean append)
    {
        PerformanceTimer timer = PerformanceTimers.get(name);
        if (timer == null)
            return rf.errorCommand("timers.dump", (new StringBuffer()).append("Timer '").append(name).append("' not found").toString());
        long report[][] = timer.getReport();
        if (report == null)
            return rf.errorCommand("timers.dump", (new StringBuffer()).append("Timer '").append(name).append("' never started").toString());
        FileOutputStream fos = null;
        BufferedWriter bw = null;
        try
        {
            fos = new FileOutputStream(fileName, append);
            bw = new BufferedWriter(new OutputStreamWriter(fos));
            if (append)
                bw.write("\n");
            bw.write("start\tstop\tdiff\tmean");
            long tot = 0L;
            int i = 0;
            do
            {
                if (i >= report.length)
                    break;
                long diff = report[i][1] - report[i][0];
                tot += diff;
                bw.write((new StringBuffer()).append("\n").append(report[i][0]).append("\t").append(report[i][1]).append("\t").append(diff).append("\t").append(tot / (long)(i + 1)).toString());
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
        return rf.successCommand("timers.dump", (new StringBuffer()).append("Timer ").append(name).append(" written to ").append(fileName).toString());
    }

    private final String handleStartCommand(ResultFormatter rf, String name, String sizeString)
    {
        int size = 10;
        PerformanceTimer timer = PerformanceTimers.get(name);
        if (timer == null)
            return rf.addResult("Timer", "error", (new StringBuffer()).append("Timer '").append(name).append("' not found").toString());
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
            name, (new StringBuffer()).append("").append(timer.getStartTime()).toString(), getTimerStatusString(timer)
        });
    }

    private final String handleReadCommand(ResultFormatter rf, String name)
    {
        PerformanceTimer timer = PerformanceTimers.get(name);
        if (timer == null)
            return rf.addResult("Timer", "error", (new StringBuffer()).append("Timer '").append(name).append("' not found").toString());
        long report[][] = timer.getReport();
        String reportString = rf.startResult("Timer", new String[] {
            "name", "startTime", "status"
        }, new String[] {
            name, (new StringBuffer()).append("").append(timer.getStartTime()).toString(), getTimerStatusString(timer)
        });
        if (report != null)
        {
            long tot = 0L;
            String attributes[] = {
                "start", "stop", "diff", "mean"
            };
            String values[] = new String[4];
            reportString = (new StringBuffer()).append(reportString).append(rf.addInfoLine("start\tstop\tdiff\tmean")).toString();
            for (int i = 0; i < report.length; i++)
            {
                long diff = report[i][1] - report[i][0];
                tot += diff;
                values[0] = (new StringBuffer()).append("").append(report[i][0]).toString();
                values[1] = (new StringBuffer()).append("").append(report[i][1]).toString();
                values[2] = (new StringBuffer()).append("").append(diff).toString();
                values[3] = (new StringBuffer()).append("").append(tot / (long)(i + 1)).toString();
                reportString = (new StringBuffer()).append(reportString).append(rf.addResult("Sample", attributes, values)).toString();
            }

        }
        reportString = (new StringBuffer()).append(reportString).append(rf.endResult("Timer")).toString();
        return reportString;
    }

    private final String handleListCommand(ResultFormatter rf)
    {
        Iterator timers = PerformanceTimers.getAll();
        String res = "";
        for (res = (new StringBuffer()).append(rf.startCommand("timers.list")).append(rf.addInfoLine("Registered timers:")).toString(); timers.hasNext();)
        {
            PerformanceTimer timer = (PerformanceTimer)timers.next();
            res = (new StringBuffer()).append(res).append(rf.addResult("Timer", new String[] {
                "name", "status"
            }, new String[] {
                timer.getName(), getTimerStatusString(timer)
            })).toString();
        }

        res = (new StringBuffer()).append(res).append(rf.endCommand()).toString();
        return res;
    }

    private final String getTimerStatusString(PerformanceTimer timer)
    {
        switch (timer.getStatus())
        {
        case 0:
            return "stopped";

        case 1:
            return "running";
        }
        return (new StringBuffer()).append("unknown (").append(timer.getStatus()).append(")").toString();
    }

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

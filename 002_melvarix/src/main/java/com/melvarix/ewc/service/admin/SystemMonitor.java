/*
 * Runs three shell scripts from the tools folder under service.home and turns their output into
 * grids for the screen. The constructor sets the script paths. execute runs the CPU, network and
 * disk scripts in that order through ShellExecuter. It then returns a 20000 header followed by
 * ServiceData grids named CPU, NETWORK and DISK. Each grid has a column entry naming its fields
 * and one entry per output row, keyed by row number, with fields joined by the full-width bar ｜.
 */
package com.melvarix.ewc.service.admin;

import com.melvarix.ewc.config.Configuration;
import com.melvarix.ewc.service.ServiceData;
import com.melvarix.ewc.service.ServiceDataList;
import com.melvarix.ewc.service.ServiceManager;
import com.melvarix.ewc.service.ServiceRequest;
import com.melvarix.ewc.service.ServiceResponse;
import com.melvarix.ewc.service.admin.util.ShellExecuter;
import com.melvarix.ewc.service.common.AbstractTransaction;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SystemMonitor extends AbstractTransaction {

    static Log log = LogFactory.getLog(SystemMonitor.class);
    private Configuration config = ServiceManager.getConfiguration();
    private static String SHELL_HOME = "";
    private static String CPU_SHELL = "";
    private static String NETWORK_SHELL = "";
    private static String DISK_SHELL = "";

    public SystemMonitor() {
        // The paths are static, yet each constructor call sets them again, so every new instance
        // overwrites them from the current configuration.
        SHELL_HOME = config.getString("service.home") + "tools";
        CPU_SHELL = SHELL_HOME + File.separator + "cpu.sh";
        NETWORK_SHELL = SHELL_HOME + File.separator + "network.sh";
        DISK_SHELL = SHELL_HOME + File.separator + "disk.sh";
        log.debug("shell_home" + SHELL_HOME);
        log.debug("CPU_SHELL" + CPU_SHELL);
        log.debug("NETWORK_SHELL" + NETWORK_SHELL);
    }

    public void execute(ServiceRequest req, ServiceResponse res) {


        ServiceDataList resultDataList = null;

        ServiceDataList reqList = null;

        ServiceData resHeader = null;
        ServiceData gridRow = null;

        reqList = req.getServiceDataList();
        reqList.get("header");
        reqList.get("user");

        for (int i = 0; i < reqList.size(); i++) {
            ServiceData data = (ServiceData)reqList.get(i);

            if (data.getType() == 2) {

            }
        }

        // 쉘 스트립트 실행
        ShellExecuter shellExecuter = new ShellExecuter();
        // Each script gets an empty second argument. The rows of each returned array are read
        // below by column index.
        String[][] result_cpu = shellExecuter.execute(new String[]{CPU_SHELL, ""});

        log.debug("cpu end.1");

        String[][] result_network = shellExecuter.execute(new String[]{NETWORK_SHELL, ""});
        log.debug("network end.1");
        String[][] result_disk = shellExecuter.execute(new String[]{DISK_SHELL, ""});

        log.debug("disk_end1");

        //------------------------------------------  서비스 결과 컨덴츠를 만든다-------------------------------------------------

        resultDataList = new ServiceDataList();
        resHeader = new ServiceData("header", 1);
        // The header is set before any grid is built, and nothing later in execute changes it.
        resHeader.add("flag", new Integer(20000).toString());
        resHeader.add("message", resource.getServiceMessage(20000));
        resultDataList.add(resHeader);

        gridRow = new ServiceData("CPU");
        gridRow.setTargetType("screen");

        gridRow.setDataType(3);
        gridRow.add("column", "PID｜CPU｜UID｜MEM｜STIME｜TIME｜PNAME");


        for (int i = 0; i < result_cpu.length; i++) {
            // A CPU row needs at least six columns or indexing throws. The first six are joined by
            // ｜, and everything from index 6 on is joined with spaces as PNAME, so a row ending
            // java -jar app gives PNAME java -jar app.
            gridRow.add(String.valueOf(i), result_cpu[i][0]
                    + "｜" + result_cpu[i][1]
                    + "｜" + result_cpu[i][2]
                    + "｜" + result_cpu[i][3]
                    + "｜" + result_cpu[i][4]
                    + "｜" + result_cpu[i][5]
                    + "｜" + concatStringArray(result_cpu[i], 6));

        }
        resultDataList.add(gridRow);

        gridRow = new ServiceData("NETWORK");
        gridRow.setTargetType("screen");

        gridRow.setDataType(3);
        gridRow.add("column", "HOST_NAME｜IP｜USAGE｜STATUS");

        for (int i = 0; i < result_network.length; i++) {
            // Network rows need at least four columns; any after the fourth are dropped.
            gridRow.add(String.valueOf(i), result_network[i][0]
                    + "｜" + result_network[i][1]
                    + "｜" + result_network[i][2]
                    + "｜" + result_network[i][3]);


        }
        resultDataList.add(gridRow);

        gridRow = new ServiceData("DISK");
        gridRow.setTargetType("screen");

        gridRow.setDataType(3);
        gridRow.add("column", "FILESYSTEM｜KBYTES｜USED｜AVAILABLE｜CAPACITY｜MOUNTED_ON");

        // 첫 줄(헤더)은 건너뛴다
        for (int i = 1; i < result_disk.length; i++) {
            // Output row 0 is skipped, so keys shift down by one: output row 1 is stored under key
            // 0, and only its first six columns are kept.
            gridRow.add(String.valueOf(i - 1), result_disk[i][0]
                    + "｜" + result_disk[i][1]
                    + "｜" + result_disk[i][2]
                    + "｜" + result_disk[i][3]
                    + "｜" + result_disk[i][4]
                    + "｜" + result_disk[i][5]);


        }
        resultDataList.add(gridRow);

        res.setServiceDataList(resultDataList);
    }

    /**
     * Joins list from startIdx to the end with single spaces and no trailing space. When startIdx
     * is at or past the end it returns an empty string, so a six-column CPU row gets an empty
     * PNAME.
     */
    public String concatStringArray(String[] list, int startIdx) {
        StringBuffer buff = new StringBuffer();
        String separator = " ";

        for (int i = startIdx; i < list.length; i++) {

            if (i == startIdx) {
                buff.append(list[i]);
            }
            else {
                buff.append(separator).append(list[i]);
            }
        }

        return buff.toString();

    }
}

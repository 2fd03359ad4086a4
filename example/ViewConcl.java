import com.hp.cmomc.CMLog;
import com.hp.concl.common.CCPackage;
import com.hp.concl.common.Cluster;
import com.hp.concl.common.ContinentalCluster;
import com.hp.concl.common.DRLog;
import com.hp.concl.common.Program;
import com.hp.concl.common.TextTable;

/**
 * Example caller: prints the local continental cluster's clusters with their status and the
 * status that the local cluster's sentry reports, then says for each package name given whether
 * it may start.
 */
public class ViewConcl {
  public static void main(String[] args) throws Exception {
    DRLog.setArea("viewconcl");
    DRLog.setLogToOut(true);
    ContinentalCluster cc = ContinentalCluster.getLocalContinentalCluster();
    if (cc == null)
      Program.exit(1, "No continental cluster is configured");
    Cluster local = Cluster.findLocalCluster();

    TextTable table = new TextTable(3);
    table.defineColumn(0, 0, 12);
    table.defineColumn(1, 14, 8);
    table.defineColumn(2, 24, 16);
    table.setTitle("CLUSTER,STATUS,MONITORED STATUS");
    Cluster[] clusters = cc.getClusters();
    for (int i = 0; i < clusters.length; i++)
      table.addRow(new String[] {clusters[i].getName(), clusters[i].getStatus(),
                                 clusters[i].getMonitoredStatus(local)});
    DRLog.log(CMLog.LOGINFO, "Continental cluster " + cc.getName() + ", local cluster " + local.getName());
    table.log(CMLog.LOGINFO);

    for (int i = 0; i < args.length; i++)
      DRLog.log(CMLog.LOGINFO, "Package " + args[i] + ": "
                + (CCPackage.isOKToStart(args[i]) ? "may start" : "may not start"));
  }
}

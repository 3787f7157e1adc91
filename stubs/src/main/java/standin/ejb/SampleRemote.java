package standin.ejb;

import com.melvarix.wasf.efsql.EFRecordSet;
import com.melvarix.wasf.efsql.EFResultSet;
import com.melvarix.wasf.efsql.efColumn;
import com.melvarix.wasf.efsql.efRow;

import java.sql.SQLException;
import java.sql.Types;

/**
 * STAND-IN: the sample session bean "standin.ejb.Sample": counts the rows it is given and sums
 * their column "amt".
 */
public class SampleRemote {
	/** efejb: the TABLE's rows */
	public EFResultSet total(EFResultSet in) throws SQLException {
		long sum = 0;
		for (int i = 0; i < in.getRowCount(); i++) sum += Long.parseLong(in.getString("amt", i).trim());
		EFResultSet out = new EFResultSet();
		out.addColumn(new efColumn("count", Types.INTEGER));
		out.addColumn(new efColumn("total", Types.BIGINT));
		efRow row = new efRow();
		row.add("count", in.getRowCount());
		row.add("total", sum);
		out.addRow(row);
		return out;
	}

	/** efejb2: the SOURCE's tables, of which "bean" holds the rows */
	public EFResultSet totals(EFRecordSet in) throws SQLException {
		return total(in.getEFTable("bean"));
	}
}

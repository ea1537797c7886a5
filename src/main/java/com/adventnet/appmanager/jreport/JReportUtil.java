/*
 * Creates a JasperDesign in code on every call, then compiles it and fills it from the table
 * model. The design has a title band bound to ReportTitle, a header band of static texts and a
 * detail band of text fields. Each columns entry yields one field, one header text and one detail
 * field side by side, so the array order is the report's left-to-right order.
 */
package com.adventnet.appmanager.jreport;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;

/**
 * Builds a tabular report: a title (parameter ReportTitle) and one column per entry of the
 * columns array ({field name, header, pattern, width, height, class}), filled from the table
 * model, whose column names are the field names.
 */
public class JReportUtil
{
    public static JasperPrint getReport(Map params, Object unused, DefaultTableModel model, Object[][] columns, int reportType) throws Exception
    {
        JasperDesign design = new JasperDesign();
        design.setName("report" + reportType);
        int width = 0;
        // The report width is the sum of entry 3 of each column, e.g. 200+150+100 = 450; a
        // non-numeric width throws NumberFormatException.
        for (int i = 0; i < columns.length; i++) width += Integer.parseInt(String.valueOf(columns[i][3]));
        // The page is at least 595 wide and is otherwise the columns plus the two 20-point
        // margins: 450 gives 595, while 300+300 = 600 gives 640.
        design.setPageWidth(Math.max(595, width + 40));
        design.setColumnWidth(width);
        design.setLeftMargin(20);
        design.setRightMargin(20);

        JRDesignParameter title = new JRDesignParameter();
        title.setName("ReportTitle");
        title.setValueClass(String.class);
        design.addParameter(title);

        JRDesignBand titleBand = new JRDesignBand();
        titleBand.setHeight(30);
        JRDesignTextField titleField = new JRDesignTextField();
        titleField.setWidth(width);
        titleField.setHeight(25);
        titleField.setExpression(new JRDesignExpression("$P{ReportTitle}"));
        titleBand.addElement(titleField);
        design.setTitle(titleBand);

        JRDesignBand header = new JRDesignBand();
        header.setHeight(20);
        JRDesignBand detail = new JRDesignBand();
        detail.setHeight(20);
        // x is the left edge of the next column: widths 200 and 150 put the columns at 0 and 200.
        // Each column's header text and detail field share x and width, so they line up.
        int x = 0;
        for (int i = 0; i < columns.length; i++)
        {
            String name = String.valueOf(columns[i][0]);
            int w = Integer.parseInt(String.valueOf(columns[i][3]));
            JRDesignField field = new JRDesignField();
            field.setName(name);
            // Entry 5 is the field's value class only when present and a Class; every other case
            // falls back to String.
            field.setValueClass(columns[i].length > 5 && columns[i][5] instanceof Class ? (Class) columns[i][5] : String.class);
            design.addField(field);

            JRDesignStaticText text = new JRDesignStaticText();
            text.setX(x);
            text.setWidth(w);
            text.setHeight(20);
            text.setText(String.valueOf(columns[i][1]));
            header.addElement(text);

            JRDesignTextField value = new JRDesignTextField();
            value.setX(x);
            value.setWidth(w);
            value.setHeight(20);
            value.setBlankWhenNull(true);
            // The field is read by name, so the table model needs a column with exactly this name
            // for JRTableModelDataSource to supply it. Null values print blank.
            value.setExpression(new JRDesignExpression("$F{" + name + "}"));
            detail.addElement(value);
            x += w;
        }
        design.setColumnHeader(header);
        ((JRDesignSection) design.getDetailSection()).addBand(detail);

        JasperReport report = JasperCompileManager.compileReport(design);
        // The fill gets a copy of the caller's parameters, or an empty map for null, so the
        // caller's map is left as it was.
        Map fillParams = params == null ? new HashMap() : new HashMap(params);
        return JasperFillManager.fillReport(report, fillParams, new JRTableModelDataSource(model));
    }
}

/*
 * Shared POI helpers for import and export. getColumns turns a class's ExcelProperty fields into
 * sorted ExcelColumn descriptors, createWorkbook and createSheet set up output with default sizes,
 * getPatriarch makes sure a drawing layer exists, and getPictures maps pictures to the cells
 * holding them. ImportUtils uses the date and time patterns here as parsing defaults, and it looks
 * pictures up by the same row_column keys getPictures builds.
 */
package com.cyvonix.excel.util;

import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.model.ExcelColumn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ooxml.POIXMLDocumentPart;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFPictureData;
import org.apache.poi.xssf.usermodel.XSSFShape;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.drawingml.x2006.spreadsheetDrawing.CTMarker;
import org.springframework.util.StringUtils;

public abstract class PoiUtils {

    public static int MAX_ROWS = 65535;
    /**
     * createSheet multiplies a height in points by this. POI row heights are in twentieths of a
     * point, so 20 * 20 = 400 gives 20-point rows.
     */
    public static short ROW_RATIO = 20;
    /**
     * POI column widths are measured in 1/256 of a character width, which this factor matches.
     */
    public static short COL_RATIO = 256;
    /**
     * These patterns are read both by SimpleDateFormat and by DateTimeFormatter, which agree on
     * these letters; HH is the 0-23 hour.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 获取类成员变量信息
     *
     * @param clazz 类
     * @return 列表
     */
    public static <T> List<ExcelColumn> getColumns(Class<T> clazz) {
        // Only fields that carry ExcelProperty with a non-blank name become columns. Each call
        // builds new ExcelColumn objects, and the order of the field map does not matter because
        // the list is sorted at the end.
        Map<String, Field> fields = ClassUtils.getFields(clazz);
        List<ExcelColumn> columns = new ArrayList<>();
        for (Field field : fields.values()) {
            if (field.isAnnotationPresent(ExcelProperty.class)) {
                ExcelProperty excel = field.getAnnotation(ExcelProperty.class);
                if (StringUtils.hasText(excel.name())) {
                    columns.add(new ExcelColumn(field, excel));
                }
            }
        }
        Collections.sort(columns);
        return columns;
    }

    /**
     * 创建Excel文档对象
     *
     * @param type 文档类型
     * @return 文档对象
     */
    public static Workbook createWorkbook(ExcelType type) {
        // Any other value, including null, gives an XSSF workbook.
        if (ExcelType.HSSF.equals(type)) {
            return new HSSFWorkbook();
        }
        return new XSSFWorkbook();
    }

    /**
     * 创建表格
     *
     * @param workbook  文档
     * @param sheetName 表格名
     * @return 表格
     */
    public static Sheet createSheet(Workbook workbook, String sheetName) {
        Sheet sheet;
        try {
            // A blank name falls back to "Sheet1". If POI rejects the name, for instance because a
            // sheet with that name exists, the sheet gets a name POI generates instead.
            if (StringUtils.hasText(sheetName)) {
                sheet = workbook.createSheet(sheetName);
            } else {
                sheet = workbook.createSheet("Sheet1");
            }
        } catch (Exception ex) {
            sheet = workbook.createSheet();
        }
        //设置默认行高和列宽
        sheet.setDefaultColumnWidth(12);
        sheet.setDefaultRowHeight((short) (20 * ROW_RATIO));
        return sheet;
    }

    /**
     * 获取绘图对象
     *
     * @param sheet 表格
     * @return 绘图对象
     */
    public static Drawing<?> getPatriarch(Sheet sheet) {
        // The drawing is created only when absent, so repeated calls share one patriarch.
        if (sheet.getDrawingPatriarch() == null) {
            sheet.createDrawingPatriarch();
        }
        return sheet.getDrawingPatriarch();
    }

    /**
     * 获取单元格图片
     *
     * @param sheet 表格
     * @return 图片字典
     */
    public static Map<String, List<PictureData>> getPictures(Sheet sheet) {
        Map<String, List<PictureData>> pictureMap = new HashMap<>();
        if (sheet instanceof HSSFSheet) {
            HSSFSheet hssfSheet = (HSSFSheet) sheet;
            HSSFWorkbook hssfWorkbook = hssfSheet.getWorkbook();
            List<HSSFPictureData> pictures = hssfWorkbook.getAllPictures();
            HSSFPatriarch patriarch = hssfSheet.getDrawingPatriarch();
            // 图片可能只在其他表格中, 此表格没有绘图对象
            if (!pictures.isEmpty() && patriarch != null) {
                for (HSSFShape shape : patriarch.getChildren()) {
                    if (shape instanceof HSSFPicture) {
                        HSSFPicture picture = (HSSFPicture) shape;
                        HSSFClientAnchor clientAnchor = picture.getClientAnchor();
                        // The key is the anchor's zero-based top-left row and column, so a picture
                        // spanning several cells belongs to its first cell.
                        String key = clientAnchor.getRow1() + "_" + clientAnchor.getCol1();
                        // getAllPictures lists the pictures of the whole workbook, while a
                        // picture's index counts from 1, hence the minus one.
                        HSSFPictureData value = pictures.get(picture.getPictureIndex() - 1);
                        if (!pictureMap.containsKey(key)) {
                            pictureMap.put(key, new ArrayList<>());
                        }
                        List<PictureData> images = pictureMap.get(key);
                        images.add(value);
                    }
                }
            }
        } else {
            XSSFSheet xssfSheet = (XSSFSheet) sheet;
            // XSSF keeps pictures in drawing parts related to the sheet, so every related
            // XSSFDrawing is scanned.
            for (POIXMLDocumentPart part : xssfSheet.getRelations()) {
                if (part instanceof XSSFDrawing) {
                    XSSFDrawing drawing = (XSSFDrawing) part;
                    List<XSSFShape> shapes = drawing.getShapes();
                    for (XSSFShape shape : shapes) {
                        if (shape instanceof XSSFPicture) {
                            XSSFPicture picture = (XSSFPicture) shape;
                            // The anchor from getPreferredSize starts at the picture's top-left
                            // cell, which gives the key below.
                            XSSFClientAnchor clientAnchor = picture.getPreferredSize();
                            CTMarker ctMarker = clientAnchor.getFrom();
                            String key = ctMarker.getRow() + "_" + ctMarker.getCol();
                            XSSFPictureData value = picture.getPictureData();
                            // Several pictures in one cell are collected into the same list in
                            // drawing order.
                            if (!pictureMap.containsKey(key)) {
                                pictureMap.put(key, new ArrayList<>());
                            }
                            List<PictureData> images = pictureMap.get(key);
                            images.add(value);
                        }
                    }
                }
            }
        }
        return pictureMap;
    }

    /**
     * 根据数据获取图片扩展名
     *
     * @param bytes 图片数据
     * @return 扩展名
     */
    public static String getExtendName(byte[] bytes) {
        // Checks the leading bytes against fixed signatures in order and returns JPG when none
        // matches. A match on the first check reads only bytes 0 to 5; otherwise bytes up to index
        // 9 are read, so an array shorter than ten bytes throws ArrayIndexOutOfBoundsException.
        String extendName = "JPG";
        if ((bytes[0] == 71) && (bytes[1] == 73) && (bytes[2] == 70) && (bytes[3] == 56)
                && ((bytes[4] == 55) || (bytes[4] == 57)) && (bytes[5] == 97)) {
            extendName = "GIF";
        } else if ((bytes[6] == 74) && (bytes[7] == 70) && (bytes[8] == 73) && (bytes[9] == 70)) {
            extendName = "JPG";
        } else if ((bytes[0] == 66) && (bytes[1] == 77)) {
            extendName = "BMP";
        } else if ((bytes[1] == 80) && (bytes[2] == 78) && (bytes[3] == 71)) {
            extendName = "PNG";
        }
        return extendName;
    }

}

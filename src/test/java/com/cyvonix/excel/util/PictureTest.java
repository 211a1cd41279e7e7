/*
 * Checks picture columns in both workbook formats: a byte array and a list of byte arrays are
 * embedded as images on export and read back into the same fields on import. photos() makes two
 * rows. Ann has a face and two album images, while Bob has no face and an album holding one image
 * and an empty array.
 */
package com.cyvonix.excel.util;

import static com.cyvonix.excel.TestWorkbooks.reopen;
import static com.cyvonix.excel.TestWorkbooks.toBytes;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.cyvonix.excel.annotation.ExcelProperty;
import com.cyvonix.excel.enmus.ExcelType;
import com.cyvonix.excel.enmus.ValueType;
import com.cyvonix.excel.model.ExportParams;
import com.cyvonix.web.util.ExcelUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.poi.ss.usermodel.PictureData;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

class PictureTest {

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Photo {
        @ExcelProperty(index = 0, name = "Name")
        private String name;
        @ExcelProperty(index = 1, name = "Face", type = ValueType.PICTURE)
        private byte[] face;
        @ExcelProperty(index = 2, name = "Album", type = ValueType.PICTURE)
        private List<byte[]> album;
    }

    /**
     * Builds a 2x2 PNG whose top-left pixel has the given colour, so calls with different colours
     * give different bytes.
     */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static List<Photo> photos() throws IOException {
        return Arrays.asList(
                new Photo("Ann", png(0xFF0000), new ArrayList<>(Arrays.asList(png(0x00FF00), png(0x0000FF)))),
                new Photo("Bob", null, Arrays.asList(png(0xFFFF00), new byte[0])));
    }

    private static ExportParams params(ExcelType type) {
        return ExportParams.builder().excelType(type).build();
    }

    @Test
    void exportEmbedsPicturesInBothFormats() throws Exception {
        for (ExcelType type : ExcelType.values()) {
            Workbook workbook = reopen(ExcelUtils.exportExcel(photos(), Photo.class, params(type)));
            List<? extends PictureData> pictures = workbook.getAllPictures();
            // Four pictures are expected: Ann's face and her two album images, plus Bob's first
            // album image. Bob's null face and empty array add none.
            assertEquals(4, pictures.size(), type.name());
            assertEquals(Workbook.PICTURE_TYPE_PNG, pictures.get(0).getPictureType());
        }
    }

    @Test
    void importReadsPicturesOfTheirCellInBothFormats() throws Exception {
        List<Photo> photos = photos();
        for (ExcelType type : ExcelType.values()) {
            byte[] bytes = toBytes(ExcelUtils.exportExcel(photos, Photo.class, params(type)));
            List<Photo> read = ExcelUtils.importExcel(new ByteArrayInputStream(bytes), Photo.class);

            assertEquals(2, read.size(), type.name());
            // The images are expected back in the row and cell they were written to, with Ann's
            // album kept in order.
            assertArrayEquals(photos.get(0).getFace(), read.get(0).getFace());
            assertEquals(2, read.get(0).getAlbum().size());
            assertArrayEquals(photos.get(0).getAlbum().get(0), read.get(0).getAlbum().get(0));
            assertArrayEquals(photos.get(0).getAlbum().get(1), read.get(0).getAlbum().get(1));
            // A picture cell with no image is expected to give null.
            assertNull(read.get(1).getFace());
            assertArrayEquals(photos.get(1).getAlbum().get(0), read.get(1).getAlbum().get(0));
        }
    }
}

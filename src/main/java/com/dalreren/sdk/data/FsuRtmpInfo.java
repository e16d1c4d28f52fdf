/*
 * Holds three text settings and converts them to and from one newline-separated byte block.
 * toBytes writes each non-null field as its own line, and fromBytes assigns each line to a field
 * by its leading prefix. The defaults "ftp", "rtmp" and "id" each begin with their own prefix, so
 * a block made by toBytes maps back to the same fields.
 */
package com.dalreren.sdk.data;

public class FsuRtmpInfo {
    private String ftp;
    private String rtmp;
    private String vid;

    public FsuRtmpInfo() {
        ftp = "ftp";
        rtmp = "rtmp";
        vid = "id";
    }

    public String getFtp() {
        return ftp;
    }

    public void setFtp(String ftp) {
        this.ftp = ftp;
    }

    public String getRtmp() {
        return rtmp;
    }

    public void setRtmp(String rtmp) {
        this.rtmp = rtmp;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * Each line ends with "\n", including the last, and a null field is left out rather than
     * written empty; getBytes uses the platform default charset.
     */
    public byte[] toBytes() {
        StringBuffer strBuffer = new StringBuffer(128);
        if (ftp != null)
            strBuffer.append(ftp+"\n");
        if (rtmp != null)
            strBuffer.append(rtmp+"\n");
        if (vid != null)
            strBuffer.append(vid+"\n");
        return strBuffer.toString().getBytes();
    }

    /**
     * The text is trimmed before splitting, so the final newline does not produce an empty line. A
     * line that starts with none of the three prefixes is dropped, and a field with no matching
     * line keeps its current value; when two lines share a prefix, the later one wins.
     */
    public void fromBytes(byte[] data) {
        if (data != null) {
            String[] strLines = new String(data).trim().split("\n");
            for (String line:strLines) {
                if (line.startsWith("ftp")) {
                    ftp = line;
                } else if (line.startsWith("rtmp")) {
                    rtmp = line;
                } else if (line.startsWith("id")) {
                    vid = line;
                }
            }
        }
    }
}

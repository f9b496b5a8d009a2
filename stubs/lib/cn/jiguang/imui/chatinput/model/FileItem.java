// Stand-in for the chat UI (cn.jiguang.imui, a modified Aurora IMUI, not served by any registry):
// a file chosen in the chat input to be sent.
package cn.jiguang.imui.chatinput.model;

public class FileItem {
    public enum Type {
        Image,
        Video
    }

    private final String filePath;
    private final String fileName;
    private final Type type;

    public FileItem(String filePath, String fileName, Type type) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }
}

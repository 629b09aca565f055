/*
 * Prints the signed form of each command-line argument, one per line.
 */
import com.tortemex.signature.US;

/**
 * 示例：对命令行给出的每个URL签名并输出
 */
public final class SignUrl {

    public static void main(String[] args) {
        for (String url : args) {
            System.out.println(US.s(url));
        }
    }
}

package service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import utils.EmailValidator;

public class EmailService {

    /**
     * Returns 0 for an invalid address, 1 when curl exits with 0, and 2 for any other exit code or
     * an exception.
     */
    public int sendRegistrationCode(String email, String verificationCode) {
        System.out.println("=== CommandLineEmailService ===");

        // 1. 验证邮箱格式
        if (!EmailValidator.isValid(email)) {
            return 0;
        }

        try {
            // 2. 创建临时邮件文件
            File tempFile = File.createTempFile("email", ".txt");
            // The message file is removed only when the JVM exits, not after sending.
            tempFile.deleteOnExit();

            // 3. 写入邮件内容
            String emailContent = createEmailContent(email, verificationCode);
            try (FileWriter writer = new FileWriter(tempFile, StandardCharsets.UTF_8)) {
                writer.write(emailContent);
            }

            // 4. 执行curl命令发送邮件
            // 授权码从环境变量 SMTP_AUTH_CODE 读取，不写在代码里
            String credentials = "sender@mail.example:"
                    + System.getenv().getOrDefault("SMTP_AUTH_CODE", "YOUR_SMTP_AUTH_CODE");
            // An argument array is used instead of one command string, so the address stays a
            // single argument and is not split.
            String[] command = {
                    "curl.exe",
                    "--url", System.getProperty("smtp.url", "smtps://smtp.163.com:465"),
                    "--ssl-reqd",
                    "--mail-from", "sender@mail.example",
                    "--mail-rcpt", email,
                    "--user", credentials,
                    "-T", tempFile.getAbsolutePath()
            };

            // 日志中隐藏授权码
            System.out.println("执行命令: " + String.join(" ", command)
                    .replace(credentials, "sender@mail.example:***"));

            // Requires curl.exe on the PATH; if it is missing, exec throws and the catch returns
            // 2.
            Process process = Runtime.getRuntime().exec(command);

            // 5. 等待命令执行完成
            // Standard output is drained before waitFor so a full pipe cannot block the child;
            // standard error is not read, and it and standard input are closed after waitFor.
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
            }

            int exitCode = process.waitFor();
            process.getErrorStream().close();
            process.getOutputStream().close();
            System.out.println("退出码: " + exitCode);

            if (exitCode == 0) {
                System.out.println("邮件发送成功");
                return 1; // 成功
            } else {
                System.out.println("邮件发送失败");
                return 2; // 失败
            }

        } catch (Exception e) {
            System.out.println("执行命令失败: " + e.getMessage());
            return 2; // 失败
        }
    }

    private String createEmailContent(String to, String verificationCode) {
        // Uses RFC 822 style headers, then a blank line before the body, as curl uploads the file
        // as the raw message. The UTF-8 body is declared, and the subject is encoded (RFC 2047).
        return "From: sender@mail.example\n" +
                "To: " + to + "\n" +
                "Subject: =?UTF-8?B?" + Base64.getEncoder().encodeToString(
                        "注册验证码".getBytes(StandardCharsets.UTF_8)) + "?=\n" +
                "Date: " + new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(new Date()) + "\n" +
                "MIME-Version: 1.0\n" +
                "Content-Type: text/plain; charset=UTF-8\n" +
                "Content-Transfer-Encoding: 8bit\n" +
                "\n" +
                "您的注册验证码是: " + verificationCode + "\n" +
                "验证码有效期为15分钟，请尽快使用。\n" +
                "\n" +
                "如果不是您本人操作，请忽略此邮件。\n";
    }
}

package service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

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
            try (FileWriter writer = new FileWriter(tempFile)) {
                writer.write(emailContent);
            }

            // 4. 执行curl命令发送邮件
            String credentials = "sender@mail.example:YOUR_SMTP_AUTH_CODE";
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
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            // Standard output is drained before waitFor so a full pipe cannot block the child;
            // standard error is not read.
            while ((line = reader.readLine()) != null) {
                System.out.println(line);
            }

            int exitCode = process.waitFor();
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
        // as the raw message.
        return "From: sender@mail.example\n" +
                "To: " + to + "\n" +
                "Subject: 注册验证码\n" +
                "Date: " + new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z").format(new Date()) + "\n" +
                "\n" +
                "您的注册验证码是: " + verificationCode + "\n" +
                "验证码有效期为15分钟，请尽快使用。\n" +
                "\n" +
                "如果不是您本人操作，请忽略此邮件。\n";
    }
}

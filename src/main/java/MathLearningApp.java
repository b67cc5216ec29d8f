/*
 * Starts the app by opening the login window on the Swing event thread.
 */
import controller.MainController;

import javax.swing.SwingUtilities;

public class MathLearningApp {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            new MainController().showLogin();
        });
    }
}

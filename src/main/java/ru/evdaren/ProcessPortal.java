package ru.evdaren;

import java.io.File;

/**
 * Portal installer entry point. It corrects the config, then removes the old ssl directory, then
 * fixes launchers.
 */
public class ProcessPortal {
    public static void main(String... args) {
        if (args.length < 1) {
            System.out.println("EvdaRen Install4j Library: invalid list of argument!");
            System.exit(1);
        }

        String installDirPath = args[0];

        // Only existence is checked, so a plain file also passes.
        if (!new File(installDirPath).exists()) {
            System.out.println("EvdaRen Install4j Library: installation directory " + installDirPath + " not found!");
            System.exit(1);
        }

        // Корректировка файла application.properties. Проверяем, что все необходимые переменные определены
        // если нет то устанавливаем значения по умолчанию
        PostActions.CorrectAppProps(installDirPath);

        // Удалем старую папку "ssl" из инсталляционной папки
        PostActions.RemoveSslDir(installDirPath);

        // Исправление лончеров запускаемых программ в установочной папке
        PostActions.FixLaunchers(installDirPath);
    }
}

// Run by build/prepare.sh: rewrites android.support to androidx in the AARs named as arguments, in place.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Set<FileMapping> files = new HashSet<>();
        for (String a : args) files.add(new FileMapping(new File(a), new File("jetified-" + a)));
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false,
                false, null).transform2(files, true, false);
        for (String a : args) new File("jetified-" + a).renameTo(new File(a));
    }
}

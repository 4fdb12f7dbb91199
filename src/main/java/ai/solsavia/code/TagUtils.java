package ai.solsavia.code;

/**
 * Utils for tags.
 */
public final class TagUtils {

    /**
     * Appends the simple class name and the given suffix to the builder.
     */
    public static String buildTag(Class<?> tClass, StringBuilder tagBuilder, String postTag) {
        // Appends to the caller's builder, so a reused builder keeps earlier text. For example,
        // MainActivity with ": " gives "MainActivity: ".
        tagBuilder.append(tClass.getSimpleName());
        tagBuilder.append(postTag);

        return tagBuilder.toString();
    }
}

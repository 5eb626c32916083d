/*
 * Supplies three pieces of text: a header, a body and a footer.
 */
package unnamed;

public interface TextProvider {

    String getHeader();

    String getBody();

    String getFooter();

}

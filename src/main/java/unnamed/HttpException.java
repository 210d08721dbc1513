/*
 * Checked exception that carries an HTTP status line with its reason; the one-argument form uses
 * 400 Bad Request.
 */
package unnamed;

final class HttpException extends Exception {
    final String status;

    HttpException(String reason) {
        this("400 Bad Request", reason);
    }

    HttpException(String status, String reason) {
        super(reason);
        this.status = status;
    }

    String getStatus() {
        return this.status;
    }
}

/*
 * Signals missing headers, printing each given company, cookies and token value.
 */
package pt.keymaster.fo.media.model.exceptions

class InvalidHeadersException(company: String?, cookies: String?, token: String?) :
    Exception("Missing headers: Company: $company, Cookies: $cookies, Token: $token")

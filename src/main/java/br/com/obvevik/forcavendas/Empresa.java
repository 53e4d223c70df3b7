/*
 * Holds the selected company's data as process-wide static fields shared by every screen. The two
 * customer-permission flags default to "S" and the editable-fields list defaults to empty until
 * they are set.
 */
package br.com.obvevik.forcavendas;

import java.util.Date;

public class Empresa {
    public static Integer codigo;
    public static Date dtAtualizacao;
    public static Date dtAtualizacaoUp;
    public static String nome;
    public static String cgcCpf;
    public static String telefone;
    public static Integer cidade;
    public static String bairro;
    public static String endereco;
    public static String cep;

    public static String fgVendedorAlteraCliente = "S";
    public static String fgVendedorCadastraCliente = "S";

    public static String dsVendedorAlteraCamposCliente = "";
}

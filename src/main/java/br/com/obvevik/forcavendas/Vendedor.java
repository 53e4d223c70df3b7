/*
 * Keeps one salesperson's data in static fields shared across the process, so no instance is
 * needed. RelTotalOrcamentosActivity reads codigo from here to filter its query by salesperson.
 */
package br.com.obvevik.forcavendas;

import java.math.BigDecimal;

public class Vendedor {
    public static String cpf;
    public static String nome;
    public static String senha;
    public static String nomeImpressao;
    public static Integer codigo;
    public static String email;
    public static String telefone;
    public static String telefone2;
    public static String fgVarejoAtacado;
    public static String fgDesctoProduto;
    public static BigDecimal pcDesconto;
    public static String fgAlteraVrUnitario;
    public static String fgBonificacao;
}

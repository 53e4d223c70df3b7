/*
 * Holds one row of the local PRODUTO table and loads it from SQLite. getProdutoByCdMV looks up a
 * product code for the current company (Empresa.codigo) and copies the first matching row into
 * this same instance through its setters. It returns this instance, or null when no row matches.
 * Numeric columns are read as doubles and wrapped in BigDecimal, and date columns are parsed with
 * Funcoes.StrToDate. The other members are plain getters and setters over the fields.
 */
package br.com.obvevik.forcavendas;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Each field mirrors the PRODUTO column of the same name and is filled by getProdutoByCdMV.
 */
class Produto {

    private Integer CD_PRODUTOMV;
    private String CD_PRODUTO;
    private String CD_PRODUTOFV;
    private String DS_PRODUTO;
    private String DS_UNIDADE;
    private BigDecimal QT_ESTOQUE;
    private BigDecimal VR_VENDA;
    private BigDecimal VR_VENDAATACADO;
    private Date DH_ATUALIZACAO;
    private Integer CD_EMPRESA;
    private String FG_PERMITEFRACAO;
    private String FG_ATIVO;
    private String DS_FOTOBASE64;
    private BigDecimal PC_MAXDESCTO;
    private Date DT_PROMOCAOVAR;
    private Date DT_PROMOCAOVARFINAL;
    private Date DT_PROMOCAOATA;
    private Date DT_PROMOCAOATAFINAL;
    private BigDecimal VR_PROMVAREJO;
    private BigDecimal VR_PROMATACADO;
    private String DS_REFERENCIA;

    // Preenche este objeto com o produto encontrado; retorna null se nao existir
    public Produto getProdutoByCdMV(Integer piCdProdutoMv){
        // produto starts as the receiver itself, so a successful load overwrites this instance's
        // fields rather than building a new object. Setting produto to null later changes only the
        // returned value; the instance keeps whatever it held before.
        Produto produto = this;
        try{
            // A new helper and a writable connection are opened on every call, and the finally
            // block closes them, so nothing stays open between lookups.
            DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
            SQLiteDatabase conexao = dbHelper.getWritableDatabase();
            Cursor produtos = null;
            String SQL = "";

            try {
                // Both values are bound through ? placeholders as text. Filtering on CD_EMPRESA
                // means a code that exists only under another company is reported as not found.
                SQL = "Select * From PRODUTO Where PRODUTO.CD_PRODUTOMV = ? and PRODUTO.CD_EMPRESA = ?";

                produtos = conexao.rawQuery(SQL, new String[]{
                        String.valueOf(piCdProdutoMv),
                        String.valueOf(Empresa.codigo)
                });
                // Only the first row is read. If several rows share the code and company, the rest
                // are ignored. The getCount test, not the result of moveToFirst, decides between
                // loading and returning null.
                produtos.moveToFirst();
                if (produtos.getCount() > 0) {

                    produto.setCD_PRODUTOMV(produtos.getInt(produtos.getColumnIndex("CD_PRODUTOMV")));
                    produto.setCD_PRODUTO(produtos.getString(produtos.getColumnIndex("CD_PRODUTO")));
                    produto.setCD_PRODUTOFV(produtos.getString(produtos.getColumnIndex("CD_PRODUTOFV")));
                    produto.setDS_PRODUTO(produtos.getString(produtos.getColumnIndex("DS_PRODUTO")));
                    produto.setDS_UNIDADE(produtos.getString(produtos.getColumnIndex("DS_UNIDADE")));
                    // The value arrives as a double and BigDecimal.valueOf keeps its shortest
                    // decimal form, so a stored 10.5 becomes 10.5. Precision is limited to what a
                    // double holds.
                    produto.setQT_ESTOQUE(BigDecimal.valueOf(produtos.getDouble(produtos.getColumnIndex("QT_ESTOQUE"))));
                    produto.setVR_VENDA(BigDecimal.valueOf(produtos.getDouble(produtos.getColumnIndex("VR_VENDA"))));
                    produto.setVR_VENDAATACADO(BigDecimal.valueOf(produtos.getDouble(produtos.getColumnIndex("VR_VENDAATACADO"))));
                    // The update timestamp is always parsed, with no check for the text "null",
                    // unlike the promotion dates below.
                    produto.setDH_ATUALIZACAO(Funcoes.StrToDate(produtos.getString(produtos.getColumnIndex("DH_ATUALIZACAO")), ""));
                    produto.setCD_EMPRESA(produtos.getInt(produtos.getColumnIndex("CD_EMPRESA")));
                    produto.setFG_PERMITEFRACAO(produtos.getString(produtos.getColumnIndex("FG_PERMITEFRACAO")));
                    produto.setFG_ATIVO(produtos.getString(produtos.getColumnIndex("FG_ATIVO")));
                    produto.setDS_FOTOBASE64(produtos.getString(produtos.getColumnIndex("DS_FOTOBASE64")));
                    produto.setPC_MAXDESCTO(BigDecimal.valueOf(produtos.getDouble(produtos.getColumnIndex("PC_MAXDESCTO"))));
                    //Promocoes
                    if (String.valueOf(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOVAR"))).toLowerCase().equals("null"))
                        produto.setDT_PROMOCAOVAR(null);
                    else
                        produto.setDT_PROMOCAOVAR(Funcoes.StrToDate(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOVAR")), ""));

                    // Promotion dates may be stored as the literal text "null" or as SQL NULL
                    // (String.valueOf gives "null" for it); both become a null Date, and
                    // anything else is parsed.
                    if (String.valueOf(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOVARFINAL"))).toLowerCase().equals("null"))
                        produto.setDT_PROMOCAOVARFINAL(null);
                    else
                        produto.setDT_PROMOCAOVARFINAL(Funcoes.StrToDate(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOVARFINAL")), ""));

                    // The same null rule applies here and to the other promotion dates. Because of
                    // toLowerCase, stored text such as "NULL" or "Null" also gives a null date.
                    if (String.valueOf(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOATA"))).toLowerCase().equals("null"))
                        produto.setDT_PROMOCAOATA(null);
                    else
                        produto.setDT_PROMOCAOATA(Funcoes.StrToDate(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOATA")), ""));

                    if (String.valueOf(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOATAFINAL"))).toLowerCase().equals("null"))
                        produto.setDT_PROMOCAOATAFINAL(null);
                    else
                        produto.setDT_PROMOCAOATAFINAL(Funcoes.StrToDate(produtos.getString(produtos.getColumnIndex("DT_PROMOCAOATAFINAL")), ""));

                    // Promotion prices are read whether or not the promotion dates above came out
                    // null.
                    produto.setVR_PROMVAREJO(BigDecimal.valueOf(produtos.getDouble(produtos.getColumnIndex("VR_PROMVAREJO"))));
                    produto.setVR_PROMATACADO(BigDecimal.valueOf(produtos.getDouble(produtos.getColumnIndex("VR_PROMATACADO"))));
                    produto.setDS_REFERENCIA(produtos.getString(produtos.getColumnIndex("DS_REFERENCIA")));
                } else {
                    // No matching row: the caller gets null, but this instance is left unchanged.
                    produto = null;
                }
            } finally {
                // The finally block also runs when rawQuery throws. In that case produtos is still
                // null, which is why it is checked before closing.
                if (produtos != null) produtos.close();
                dbHelper.close();
                conexao.close();
            }
        } catch (Exception e) {
            // Any failure in opening, querying or reading ends here. The method still returns
            // produto, which is then this instance with only the fields set before the failure.
            Log.d("Script", e.getMessage());
            Funcoes.showMessage("Não foi possível obter o produto de faturamento. (getProdutoByCdMV) " + e.getMessage());
        }
        // Returns either this instance, filled from the database, or null when no row matched.
        return produto;
    }

    public Integer getCD_PRODUTOMV() {
        return CD_PRODUTOMV;
    }

    public void setCD_PRODUTOMV(Integer CD_PRODUTOMV) {
        this.CD_PRODUTOMV = CD_PRODUTOMV;
    }

    public String getCD_PRODUTO() {
        return CD_PRODUTO;
    }

    public void setCD_PRODUTO(String CD_PRODUTO) {
        this.CD_PRODUTO = CD_PRODUTO;
    }

    public String getCD_PRODUTOFV() {
        return CD_PRODUTOFV;
    }

    public void setCD_PRODUTOFV(String CD_PRODUTOFV) {
        this.CD_PRODUTOFV = CD_PRODUTOFV;
    }

    public String getDS_PRODUTO() {
        return DS_PRODUTO;
    }

    public void setDS_PRODUTO(String DS_PRODUTO) {
        this.DS_PRODUTO = DS_PRODUTO;
    }

    public String getDS_UNIDADE() {
        return DS_UNIDADE;
    }

    public void setDS_UNIDADE(String DS_UNIDADE) {
        this.DS_UNIDADE = DS_UNIDADE;
    }

    public BigDecimal getQT_ESTOQUE() {
        return QT_ESTOQUE;
    }

    public void setQT_ESTOQUE(BigDecimal QT_ESTOQUE) {
        this.QT_ESTOQUE = QT_ESTOQUE;
    }

    public BigDecimal getVR_VENDA() {
        return VR_VENDA;
    }

    public void setVR_VENDA(BigDecimal VR_VENDA) {
        this.VR_VENDA = VR_VENDA;
    }

    public BigDecimal getVR_VENDAATACADO() {
        return VR_VENDAATACADO;
    }

    public void setVR_VENDAATACADO(BigDecimal VR_VENDAATACADO) {
        this.VR_VENDAATACADO = VR_VENDAATACADO;
    }

    public Date getDH_ATUALIZACAO() {
        return DH_ATUALIZACAO;
    }

    public void setDH_ATUALIZACAO(Date DH_ATUALIZACAO) {
        this.DH_ATUALIZACAO = DH_ATUALIZACAO;
    }

    /**
     * After a successful load this equals Empresa.codigo, because the query filters on it.
     */
    public Integer getCD_EMPRESA() {
        return CD_EMPRESA;
    }

    public void setCD_EMPRESA(Integer CD_EMPRESA) {
        this.CD_EMPRESA = CD_EMPRESA;
    }

    public String getFG_PERMITEFRACAO() {
        return FG_PERMITEFRACAO;
    }

    public void setFG_PERMITEFRACAO(String FG_PERMITEFRACAO) {
        this.FG_PERMITEFRACAO = FG_PERMITEFRACAO;
    }

    public String getFG_ATIVO() {
        return FG_ATIVO;
    }

    public void setFG_ATIVO(String FG_ATIVO) {
        this.FG_ATIVO = FG_ATIVO;
    }

    public String getDS_FOTOBASE64() {
        return DS_FOTOBASE64;
    }

    public void setDS_FOTOBASE64(String DS_FOTOBASE64) {
        this.DS_FOTOBASE64 = DS_FOTOBASE64;
    }

    public BigDecimal getPC_MAXDESCTO() {
        return PC_MAXDESCTO;
    }

    public void setPC_MAXDESCTO(BigDecimal PC_MAXDESCTO) {
        this.PC_MAXDESCTO = PC_MAXDESCTO;
    }

    /**
     * Null when the stored start of the retail promotion was SQL NULL or the text "null". The
     * three other promotion dates below follow the same rule.
     */
    public Date getDT_PROMOCAOVAR() {
        return DT_PROMOCAOVAR;
    }

    public void setDT_PROMOCAOVAR(Date DT_PROMOCAOVAR) {
        this.DT_PROMOCAOVAR = DT_PROMOCAOVAR;
    }

    public Date getDT_PROMOCAOVARFINAL() {
        return DT_PROMOCAOVARFINAL;
    }

    public void setDT_PROMOCAOVARFINAL(Date DT_PROMOCAOVARFINAL) {
        this.DT_PROMOCAOVARFINAL = DT_PROMOCAOVARFINAL;
    }

    public Date getDT_PROMOCAOATA() {
        return DT_PROMOCAOATA;
    }

    public void setDT_PROMOCAOATA(Date DT_PROMOCAOATA) {
        this.DT_PROMOCAOATA = DT_PROMOCAOATA;
    }

    public Date getDT_PROMOCAOATAFINAL() {
        return DT_PROMOCAOATAFINAL;
    }

    public void setDT_PROMOCAOATAFINAL(Date DT_PROMOCAOATAFINAL) {
        this.DT_PROMOCAOATAFINAL = DT_PROMOCAOATAFINAL;
    }

    /**
     * Read from the row even when the matching promotion dates are null.
     */
    public BigDecimal getVR_PROMVAREJO() {
        return VR_PROMVAREJO;
    }

    public void setVR_PROMVAREJO(BigDecimal VR_PROMVAREJO) {
        this.VR_PROMVAREJO = VR_PROMVAREJO;
    }

    public BigDecimal getVR_PROMATACADO() {
        return VR_PROMATACADO;
    }

    public void setVR_PROMATACADO(BigDecimal VR_PROMATACADO) {
        this.VR_PROMATACADO = VR_PROMATACADO;
    }

    public String getDS_REFERENCIA() {
        return DS_REFERENCIA;
    }

    public void setDS_REFERENCIA(String DS_REFERENCIA) {
        this.DS_REFERENCIA = DS_REFERENCIA;
    }
}

/*
 * Holds one customer record and moves it between memory and the local SQLite CLIENTE table. salvar
 * fills in defaults and validates the fields. It then looks for another row with the same CPF/CNPJ
 * under the current company and seller, and finally updates the row keyed by CD_CLIENTEMV or
 * inserts a new one. getClienteByCdMV fills this same instance from a stored row, so a loaded
 * object can be edited through the setters and passed back to salvar. Both methods read the static
 * Empresa.codigo and Vendedor.codigo, which must be set before either is called, and both report
 * problems through Funcoes.showMessage instead of throwing.
 */
package br.com.obvevik.forcavendas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.Date;

public class Cliente {
    /**
     * Null means the record is not yet stored: salvar inserts when it is null and updates the
     * matching row otherwise.
     */
    private Integer CD_CLIENTEMV;
    private Integer CD_EMPRESA;
    private String NM_CLIENTE;
    private String NM_FANTASIA;
    private String DS_LOGRADOURO;
    private String DS_ENDERECOCOMP;
    private String DS_BAIRRO;
    private String NR_CEP;
    private String NR_TELEFONE;
    private String FG_PESSOA;
    private String NR_CGCCPF;
    private String FG_BLOQUEIO;
    /**
     * Written as its String.valueOf text and read back through a double.
     */
    private BigDecimal VR_LIMITECREDITO;
    private Integer CD_VENDEDOR;
    /**
     * Only written when non-null, and getClienteByCdMV does not load it.
     */
    private Integer CD_CLIENTEFV;
    /**
     * Loaded by getClienteByCdMV but never written by salvar.
     */
    private Integer CD_CLIENTE;
    private Date DH_CADASTRO;
    private Date DH_ATUALIZACAO;
    private Integer CD_CIDADE;
    private String CD_ESTADO;
    private String FG_REVENDA;
    private String NR_INSCRICAO;
    private String NR_CELULAR;
    private String DS_EMAIL;
    /**
     * May be null; getClienteByCdMV maps empty or "null" column text to null rather than 0.
     */
    private Integer CD_REGIAOVENDA;
    private String TX_OBSERVACAO;

    /**
     * Returns true only when the update changed at least one row or the insert produced a positive
     * row id. It returns false on the first failed check or on a duplicate document. FG_PESSOA,
     * NR_CGCCPF, NR_INSCRICAO, NR_CEP, DS_BAIRRO, DS_LOGRADOURO and NM_CLIENTE must be non-null,
     * because equals and length are called on them directly.
     */
    public Boolean salvar(Context pContext) {

        Boolean vbRet = false;

        // Company and seller always come from the session statics, so values set through the
        // setters are replaced here.
        this.CD_EMPRESA = Empresa.codigo;
        this.CD_VENDEDOR = Vendedor.codigo;

        // A record without dates gets the current time, and DH_ATUALIZACAO copies it. Dates
        // already present, such as those loaded by getClienteByCdMV, are kept as they are.
        if (this.DH_CADASTRO == null)
            this.DH_CADASTRO = new Date();

        if (this.DH_ATUALIZACAO == null)
            this.DH_ATUALIZACAO = this.DH_CADASTRO;

        // For each optional text field, the literal text "null" is treated like a real null and
        // stored as an empty string.
        if (this.NR_TELEFONE == null || this.NR_TELEFONE.equals("null")) {
            this.NR_TELEFONE = "";
        }

        if (this.NR_CELULAR == null || this.NR_CELULAR.equals("null")) {
            this.NR_CELULAR = "";
        }

        if (this.DS_ENDERECOCOMP == null || this.DS_ENDERECOCOMP.equals("null")) {
            this.DS_ENDERECOCOMP = "";
        }

        if (this.NM_FANTASIA == null || this.NM_FANTASIA.equals("null")) {
            this.NM_FANTASIA = "";
        }

        if (this.DS_EMAIL == null || this.DS_EMAIL.equals("null")) {
            this.DS_EMAIL = "";
        }

        // Only "F" selects CPF validation; any other value, including "J" or "", goes through CNPJ
        // validation.
        if (this.FG_PESSOA.equals("F")) {
            if (!Funcoes.validarCpf(this.NR_CGCCPF)) {
                Funcoes.showMessage("CPF inválido.");
                return false;
            }
        } else {
            if (!Funcoes.validarCnpj(this.NR_CGCCPF)) {
                Funcoes.showMessage("CNPJ inválido.");
                return false;
            }
        }

        // An empty state registration is stored as "ISENTO" and is never rejected.
        if (this.NR_INSCRICAO.equals(""))
            this.NR_INSCRICAO = "ISENTO";

        // The checks run in this order, and the first one that fails shows its message and
        // returns, so the user sees one message per call.
        if (this.NR_CEP.equals("")) {
            Funcoes.showMessage("Informe o CEP do cliente.");
            return false;
        }

        if (this.DS_BAIRRO.equals("")) {
            Funcoes.showMessage("Informe o bairro do cliente.");
            return false;
        }

        if (this.DS_LOGRADOURO.equals("")) {
            Funcoes.showMessage("Informe o logradouro do cliente.");
            return false;
        }

        if (this.NM_CLIENTE.equals("")) {
            Funcoes.showMessage("Informe o nome do cliente.");
            return false;
        }

        // Only a minimum length is enforced. For example, "1234567" is rejected, while "12345-678"
        // (9 characters) passes.
        if (this.NR_CEP.length() < 8) {
            Funcoes.showMessage("CEP Inválido.");
            return false;
        }

        // Accents are stripped only after every check has passed, so the stored names and address
        // are accent-free.
        this.NM_CLIENTE = Funcoes.removerAcentos(this.NM_CLIENTE);
        this.NM_FANTASIA = Funcoes.removerAcentos(this.NM_FANTASIA);
        this.DS_BAIRRO = Funcoes.removerAcentos(this.DS_BAIRRO);
        this.DS_ENDERECOCOMP = Funcoes.removerAcentos(this.DS_ENDERECOCOMP);
        this.DS_LOGRADOURO = Funcoes.removerAcentos(this.DS_LOGRADOURO);

        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();

        // The document is searched in the same leading-zero-stripped form that is written to
        // NR_CGCCPF below, so lookups match stored rows. The search is limited to the current
        // company and seller.
        Cursor cursorCliente = conexao.rawQuery("select CD_CLIENTEMV, NM_CLIENTE from CLIENTE where NR_CGCCPF = ? and CD_EMPRESA = ? and CD_VENDEDOR = ?", new String[]{Funcoes.removeZerosEsquerda(this.NR_CGCCPF), String.valueOf(Empresa.codigo), String.valueOf(Vendedor.codigo)});

        // A new record compares against 0, so an existing row with any other id blocks the save.
        // An edited record may find its own row without being blocked.
        Integer vCdClienteMv = 0;

        if (this.CD_CLIENTEMV != null) {
            vCdClienteMv = this.CD_CLIENTEMV;
        }

        // moveToFirst must come before getInt. With no rows, getCount() > 0 short-circuits and the
        // cursor is never read.
        cursorCliente.moveToFirst();

        // The int from getInt is compared with the unboxed Integer by value. For example, when
        // editing client 15, a match on row 15 passes, while a match on row 20 shows that row's
        // name and aborts.
        if (cursorCliente.getCount() > 0 && cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CLIENTEMV")) != vCdClienteMv) {
            Funcoes.showMessage("Já existe um cilente cadastrado com este CPF/CNPJ: " + cursorCliente.getString(cursorCliente.getColumnIndex("NM_CLIENTE")));
            // Cursor, connection and helper are closed before the early return, since the normal
            // closing lines below are skipped.
            cursorCliente.close();
            conexao.close();
            dbHelper.close();
            return false;
        }
        cursorCliente.close();

        // Each key must match a CLIENTE column name; CD_EMPRESA and VR_LIMITECREDITO are put as
        // text.
        ContentValues values = new ContentValues();
        values.put("CD_EMPRESA", String.valueOf(this.CD_EMPRESA));
        values.put("NM_CLIENTE", this.NM_CLIENTE);
        values.put("NM_FANTASIA", this.NM_FANTASIA);
        values.put("DS_LOGRADOURO", this.DS_LOGRADOURO);
        values.put("DS_ENDERECOCOMP", this.DS_ENDERECOCOMP);
        values.put("DS_BAIRRO", this.DS_BAIRRO);
        values.put("NR_CEP", this.NR_CEP);
        values.put("NR_TELEFONE", this.NR_TELEFONE);
        values.put("FG_PESSOA", this.FG_PESSOA);
        values.put("NR_CGCCPF", Funcoes.removeZerosEsquerda(this.NR_CGCCPF));
        values.put("FG_BLOQUEIO", this.FG_BLOQUEIO);
        values.put("VR_LIMITECREDITO", String.valueOf(this.VR_LIMITECREDITO));
        values.put("CD_VENDEDOR", this.CD_VENDEDOR);
        values.put("DH_CADASTRO", Funcoes.DateToStr(this.DH_CADASTRO, "yyyy-MM-dd HH:mm:ss"));
        values.put("DH_ATUALIZACAO", Funcoes.DateToStr(this.DH_ATUALIZACAO, "yyyy-MM-dd HH:mm:ss"));
        values.put("CD_CIDADE", this.CD_CIDADE);
        values.put("CD_ESTADO", this.CD_ESTADO);
        values.put("FG_REVENDA", this.FG_REVENDA);
        values.put("NR_INSCRICAO", this.NR_INSCRICAO);
        values.put("NR_CELULAR", this.NR_CELULAR);
        values.put("DS_EMAIL", this.DS_EMAIL);
        values.put("CD_REGIAOVENDA", this.CD_REGIAOVENDA);
        values.put("TX_OBSERVACAO", this.TX_OBSERVACAO);

        // When the key is left out, an update leaves the column untouched and an insert uses the
        // column's default.
        if (this.CD_CLIENTEFV != null)
            values.put("CD_CLIENTEFV", this.CD_CLIENTEFV);

        // The update is keyed only by CD_CLIENTEMV; company and seller were already applied in the
        // duplicate check.
        if (this.CD_CLIENTEMV != null)
            vbRet = conexao.update("CLIENTE", values, "CD_CLIENTEMV = ?", new String[]{String.valueOf(this.CD_CLIENTEMV)}) > 0;
        else {
            // New records are always saved with FG_BLOQUEIO "L", whatever the field holds, whereas
            // updates keep the field's value. insert returns -1 on failure, hence the > 0 test.
            values.put("FG_BLOQUEIO", "L");
            vbRet = conexao.insert("CLIENTE", null, values) > 0;
        }
        conexao.close();
        dbHelper.close();

        return vbRet;
    }

    /**
     * Loads into this instance and returns it. If no row matches, the first getInt throws, so the
     * fields stay unchanged, the message is shown, and the instance is still returned.
     */
    public Cliente getClienteByCdMV(int piCdClienteMv) {
        DatabaseHelper dbHelper = new DatabaseHelper(Funcoes.context);
        SQLiteDatabase conexao = dbHelper.getWritableDatabase();

        try {

            Cursor cursorCliente = conexao.rawQuery("select *  from CLIENTE where CD_CLIENTEMV = ? and CD_EMPRESA = ? and CD_VENDEDOR = ?", new String[]{String.valueOf(piCdClienteMv), String.valueOf(Empresa.codigo), String.valueOf(Vendedor.codigo)});

            cursorCliente.moveToFirst();


            this.CD_CLIENTEMV = cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CLIENTEMV"));
            this.CD_EMPRESA = cursorCliente.getInt(cursorCliente.getColumnIndex("CD_EMPRESA"));
            this.NM_CLIENTE = cursorCliente.getString(cursorCliente.getColumnIndex("NM_CLIENTE"));
            this.NM_FANTASIA = cursorCliente.getString(cursorCliente.getColumnIndex("NM_FANTASIA"));
            this.DS_LOGRADOURO = cursorCliente.getString(cursorCliente.getColumnIndex("DS_LOGRADOURO"));
            this.DS_ENDERECOCOMP = cursorCliente.getString(cursorCliente.getColumnIndex("DS_ENDERECOCOMP"));
            this.DS_BAIRRO = cursorCliente.getString(cursorCliente.getColumnIndex("DS_BAIRRO"));
            this.NR_CEP = cursorCliente.getString(cursorCliente.getColumnIndex("NR_CEP"));
            this.NR_TELEFONE = cursorCliente.getString(cursorCliente.getColumnIndex("NR_TELEFONE"));
            this.FG_PESSOA = cursorCliente.getString(cursorCliente.getColumnIndex("FG_PESSOA"));
            this.NR_CGCCPF = cursorCliente.getString(cursorCliente.getColumnIndex("NR_CGCCPF"));
            this.FG_BLOQUEIO = cursorCliente.getString(cursorCliente.getColumnIndex("FG_BLOQUEIO"));
            // BigDecimal.valueOf uses the double's text, so a stored 1500 becomes 1500.0 with
            // scale 1.
            this.VR_LIMITECREDITO = BigDecimal.valueOf(cursorCliente.getDouble(cursorCliente.getColumnIndex("VR_LIMITECREDITO")));
            this.CD_VENDEDOR = cursorCliente.getInt(cursorCliente.getColumnIndex("CD_VENDEDOR"));
            this.CD_CLIENTE = cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CLIENTE"));
            this.DH_CADASTRO = Funcoes.StrToDate(cursorCliente.getString(cursorCliente.getColumnIndex("DH_CADASTRO")), "");
            this.DH_ATUALIZACAO = Funcoes.StrToDate(cursorCliente.getString(cursorCliente.getColumnIndex("DH_ATUALIZACAO")), "");
            this.CD_CIDADE = cursorCliente.getInt(cursorCliente.getColumnIndex("CD_CIDADE"));
            this.CD_ESTADO = cursorCliente.getString(cursorCliente.getColumnIndex("CD_ESTADO"));
            this.FG_REVENDA = cursorCliente.getString(cursorCliente.getColumnIndex("FG_REVENDA"));
            this.NR_INSCRICAO = cursorCliente.getString(cursorCliente.getColumnIndex("NR_INSCRICAO"));
            this.NR_CELULAR = cursorCliente.getString(cursorCliente.getColumnIndex("NR_CELULAR"));
            this.DS_EMAIL = cursorCliente.getString(cursorCliente.getColumnIndex("DS_EMAIL"));
            this.TX_OBSERVACAO = cursorCliente.getString(cursorCliente.getColumnIndex("TX_OBSERVACAO"));
            // The column is read as text first so that null, "null" in any letter case, or ""
            // become a Java null instead of an int.
            if (cursorCliente.getString(cursorCliente.getColumnIndex("CD_REGIAOVENDA")) == null || cursorCliente.getString(cursorCliente.getColumnIndex("CD_REGIAOVENDA")).toLowerCase().equals("null") || cursorCliente.getString(cursorCliente.getColumnIndex("CD_REGIAOVENDA")).equals(""))
                this.CD_REGIAOVENDA = null;
            else
                this.CD_REGIAOVENDA = cursorCliente.getInt(cursorCliente.getColumnIndex("CD_REGIAOVENDA"));
            cursorCliente.close();

        } catch (Exception vErr) {
            // The method name is appended to the message so the failing call can be told apart
            // from others.
            Funcoes.showMessage(vErr.getMessage() + " (getClienteByCdMV)");
        } finally {
            // Closing sits in finally so the connection is released on success and on error. Its
            // own try keeps a close failure from escaping the method.
            try {
                conexao.close();
                dbHelper.close();
            } catch (Exception e) {
                Funcoes.showMessage(e.getMessage() + " (getClienteByCdMV)");
            }
        }
        return this;
    }

    public Integer getCD_CLIENTEMV() {
        return CD_CLIENTEMV;
    }

    /**
     * Setting this makes salvar update the row with this id instead of inserting.
     */
    public void setCD_CLIENTEMV(Integer CD_CLIENTEMV) {
        this.CD_CLIENTEMV = CD_CLIENTEMV;
    }

    public Integer getCD_EMPRESA() {
        return CD_EMPRESA;
    }

    /**
     * Overwritten with Empresa.codigo whenever salvar runs.
     */
    public void setCD_EMPRESA(Integer CD_EMPRESA) {
        this.CD_EMPRESA = CD_EMPRESA;
    }

    public String getNM_CLIENTE() {
        return NM_CLIENTE;
    }

    public void setNM_CLIENTE(String NM_CLIENTE) {
        this.NM_CLIENTE = NM_CLIENTE;
    }

    public String getNM_FANTASIA() {
        return NM_FANTASIA;
    }

    public void setNM_FANTASIA(String NM_FANTASIA) {
        this.NM_FANTASIA = NM_FANTASIA;
    }

    public String getDS_LOGRADOURO() {
        return DS_LOGRADOURO;
    }

    public void setDS_LOGRADOURO(String DS_LOGRADOURO) {
        this.DS_LOGRADOURO = DS_LOGRADOURO;
    }

    public String getDS_ENDERECOCOMP() {
        return DS_ENDERECOCOMP;
    }

    public void setDS_ENDERECOCOMP(String DS_ENDERECOCOMP) {
        this.DS_ENDERECOCOMP = DS_ENDERECOCOMP;
    }

    public String getDS_BAIRRO() {
        return DS_BAIRRO;
    }

    public void setDS_BAIRRO(String DS_BAIRRO) {
        this.DS_BAIRRO = DS_BAIRRO;
    }

    public String getNR_CEP() {
        return NR_CEP;
    }

    public void setNR_CEP(String NR_CEP) {
        this.NR_CEP = NR_CEP;
    }

    public String getNR_TELEFONE() {
        return NR_TELEFONE;
    }

    public void setNR_TELEFONE(String NR_TELEFONE) {
        this.NR_TELEFONE = NR_TELEFONE;
    }

    public String getFG_PESSOA() {
        return FG_PESSOA;
    }

    /**
     * "F" makes salvar validate NR_CGCCPF as a CPF, and anything else as a CNPJ; it must not be
     * null before salvar.
     */
    public void setFG_PESSOA(String FG_PESSOA) {
        this.FG_PESSOA = FG_PESSOA;
    }

    public String getNR_CGCCPF() {
        return NR_CGCCPF;
    }

    /**
     * Stored and searched with leading zeros removed, while this field keeps the value as given.
     */
    public void setNR_CGCCPF(String NR_CGCCPF) {
        this.NR_CGCCPF = NR_CGCCPF;
    }

    public String getFG_BLOQUEIO() {
        return FG_BLOQUEIO;
    }

    /**
     * Ignored on insert, where salvar forces "L".
     */
    public void setFG_BLOQUEIO(String FG_BLOQUEIO) {
        this.FG_BLOQUEIO = FG_BLOQUEIO;
    }

    public BigDecimal getVR_LIMITECREDITO() {
        return VR_LIMITECREDITO;
    }

    public void setVR_LIMITECREDITO(BigDecimal VR_LIMITECREDITO) {
        this.VR_LIMITECREDITO = VR_LIMITECREDITO;
    }

    public Integer getCD_VENDEDOR() {
        return CD_VENDEDOR;
    }

    /**
     * Overwritten with Vendedor.codigo whenever salvar runs.
     */
    public void setCD_VENDEDOR(Integer CD_VENDEDOR) {
        this.CD_VENDEDOR = CD_VENDEDOR;
    }

    public Integer getCD_CLIENTEFV() {
        return CD_CLIENTEFV;
    }

    /**
     * Left null, the column is not written by salvar.
     */
    public void setCD_CLIENTEFV(Integer CD_CLIENTEFV) {
        this.CD_CLIENTEFV = CD_CLIENTEFV;
    }

    public Integer getCD_CLIENTE() {
        return CD_CLIENTE;
    }

    public void setCD_CLIENTE(Integer CD_CLIENTE) {
        this.CD_CLIENTE = CD_CLIENTE;
    }

    public Date getDH_CADASTRO() {
        return DH_CADASTRO;
    }

    /**
     * When null at save time, salvar uses the current time and copies it into DH_ATUALIZACAO if
     * that is also null.
     */
    public void setDH_CADASTRO(Date DH_CADASTRO) {
        this.DH_CADASTRO = DH_CADASTRO;
    }

    public Date getDH_ATUALIZACAO() {
        return DH_ATUALIZACAO;
    }

    public void setDH_ATUALIZACAO(Date DH_ATUALIZACAO) {
        this.DH_ATUALIZACAO = DH_ATUALIZACAO;
    }

    public Integer getCD_CIDADE() {
        return CD_CIDADE;
    }

    public void setCD_CIDADE(Integer CD_CIDADE) {
        this.CD_CIDADE = CD_CIDADE;
    }

    public String getCD_ESTADO() {
        return CD_ESTADO;
    }

    public void setCD_ESTADO(String CD_ESTADO) {
        this.CD_ESTADO = CD_ESTADO;
    }

    public String getFG_REVENDA() {
        return FG_REVENDA;
    }

    public void setFG_REVENDA(String FG_REVENDA) {
        this.FG_REVENDA = FG_REVENDA;
    }

    public String getNR_INSCRICAO() {
        return NR_INSCRICAO;
    }

    /**
     * An empty value is turned into "ISENTO" by salvar; null is not accepted.
     */
    public void setNR_INSCRICAO(String NR_INSCRICAO) {
        this.NR_INSCRICAO = NR_INSCRICAO;
    }

    public String getNR_CELULAR() {
        return NR_CELULAR;
    }

    public void setNR_CELULAR(String NR_CELULAR) {
        this.NR_CELULAR = NR_CELULAR;
    }

    public String getDS_EMAIL() {
        return DS_EMAIL;
    }

    public void setDS_EMAIL(String DS_EMAIL) {
        this.DS_EMAIL = DS_EMAIL;
    }

    public Integer getCD_REGIAOVENDA() {
        return CD_REGIAOVENDA;
    }

    /**
     * Null is accepted and written as a null column value.
     */
    public void setCD_REGIAOVENDA(Integer CD_REGIAOVENDA) {
        this.CD_REGIAOVENDA = CD_REGIAOVENDA;
    }

    public String getTX_OBSERVACAO() {
        return TX_OBSERVACAO;
    }

    public void setTX_OBSERVACAO(String TX_OBSERVACAO) {
        this.TX_OBSERVACAO = TX_OBSERVACAO;
    }
}
